<%@ include file="header.jspf" %>
<h2>Reconfigure the site</h2>
<p>Enter the passwords again; the other values are the current ones.</p>
<%@ include file="configform.jspf" %>
<%@ include file="footer.jspf" %>
