<%@ include file="header.jspf" %>
<h2>Access denied</h2>
<p>You may not open this page.</p>
<p><a href="${ctx}/forms/main/home">Home</a> | <a href="${ctx}/forms/auth/login">Log in</a></p>
<%@ include file="footer.jspf" %>
