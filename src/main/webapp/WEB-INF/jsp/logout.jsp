<%@ include file="header.jspf" %>
<h2>Logout</h2>
<p><c:out value="${sesstimeoutmsg}"/></p>
<p><c:out value="${logoutmsg}"/></p>
<script>setTimeout(function () { window.location = '${ctx}/j_spring_security_logout'; }, 500);</script>
<%@ include file="footer.jspf" %>
