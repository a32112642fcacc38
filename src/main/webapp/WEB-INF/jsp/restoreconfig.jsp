<%@ include file="header.jspf" %>
<h2>Restore the configuration</h2>
<p>Choose a backup file of this site: <input type="file" onchange="epm.upload(this, '${ctx}/forms/config/restore')"></p>
<%@ include file="footer.jspf" %>
