<%@ include file="header.jspf" %>
<h2>Configuration saved</h2>
<p>The site is configured and its tables are created.</p>
<p><a href="${ctx}/forms/auth/login">Log in</a></p>
<%@ include file="footer.jspf" %>
