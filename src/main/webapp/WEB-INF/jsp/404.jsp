<%@ include file="header.jspf" %>
<h2>Page not found</h2>
<p>There is no such page.</p>
<p><a href="${ctx}/forms/main/home">Home</a> | <a href="${ctx}/forms/auth/login">Log in</a></p>
<%@ include file="footer.jspf" %>
