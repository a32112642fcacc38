<%@ include file="header.jspf" %>
<h2>Site configured</h2>
<p>This site is configured. Administrators change its settings from their home page.</p>
<p><a href="${ctx}/forms/auth/login">Log in</a></p>
<%@ include file="footer.jspf" %>
