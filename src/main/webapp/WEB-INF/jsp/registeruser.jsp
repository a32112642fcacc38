<%@ include file="header.jspf" %>
<h2>Register</h2>
<p>Welcome, <c:out value="${userdetails.displayName}"/>. Before you go on, register your profile and your answers.</p>
<%@ include file="regform.jspf" %>
<%@ include file="footer.jspf" %>
