<%@ include file="header.jspf" %>
<h2>Session error</h2>
<p><c:out value="${sessionerrmsg}"/></p>
<p><a href="${ctx}/forms/auth/login">Back to the login page</a></p>
<%@ include file="footer.jspf" %>
