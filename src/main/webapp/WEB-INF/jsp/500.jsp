<%@ include file="header.jspf" %>
<h2>Server error</h2>
<p>The request could not be completed.</p>
<p><a href="${ctx}/forms/main/home">Home</a> | <a href="${ctx}/forms/auth/login">Log in</a></p>
<%@ include file="footer.jspf" %>
