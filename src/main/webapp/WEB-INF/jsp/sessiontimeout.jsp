<%@ include file="header.jspf" %>
<h2>Session timed out</h2>
<p>Your session has timed out. You are being logged out.</p>
<p><a href="${ctx}/forms/auth/login">Log in again</a></p>
<script>setTimeout(function () { window.location = '${ctx}/j_spring_security_logout'; }, 1500);</script>
<%@ include file="footer.jspf" %>
