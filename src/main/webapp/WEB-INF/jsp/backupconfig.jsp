<%@ include file="header.jspf" %>
<h2>Back up the configuration</h2>
<p>The backup holds this site's configuration, encrypted: its domains, database and mail server.</p>
<p><a href="${ctx}/forms/config/backupfile">Download <c:out value="${exportfilepath}"/></a></p>
<%@ include file="footer.jspf" %>
