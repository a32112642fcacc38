<%@ include file="header.jspf" %>
<h2>Configure the site</h2>
<p>Welcome, <c:out value="${myOrgName}"/>. Enter the database, directory and mail server this site uses.</p>
<%@ include file="configform.jspf" %>
<%@ include file="footer.jspf" %>
