<%@ include file="header.jspf" %>
<h2>Domain <c:out value="${configureForm.domainname}"/></h2>
<table class="list">
<tr><th>Domain controller</th><td><c:out value="${configureForm.domhostname}:${configureForm.domhostport}"/></td></tr>
<tr><th>Service account</th><td><c:out value="${configureForm.epmadmin}"/></td></tr>
<tr><th>Admin group</th><td><c:out value="${configureForm.epmadmgrp}"/></td></tr>
<tr><th>Help desk group</th><td><c:out value="${configureForm.hlpdeskgrp}"/></td></tr>
<tr><th>Mail server</th><td><c:out value="${configureForm.mailsrv}:${configureForm.mailsrvport}"/></td></tr>
<tr><th>Sender</th><td><c:out value="${configureForm.syssndrmail}"/></td></tr>
</table>
<p><a href="${ctx}/forms/admin/editdomconfig">Edit</a></p>
<%@ include file="footer.jspf" %>
