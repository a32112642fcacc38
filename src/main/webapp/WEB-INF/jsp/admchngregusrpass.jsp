<%@ include file="header.jspf" %>
<h2>Reset the password of a registered user</h2>
<%@ include file="admchngform.jspf" %>
<%@ include file="footer.jspf" %>
