<%@ include file="header.jspf" %>
<h2>Session timed out</h2>
<p>Your session has timed out.</p>
<p><a href="${ctx}/forms/auth/logout?sesstimeout=true">Log out</a> | <a href="${ctx}/forms/auth/login">Log in again</a></p>
<%@ include file="footer.jspf" %>
