<%@ include file="header.jspf" %>
<h2>Domains</h2>
<table id="domains" class="list"></table>
<script>
epm.list('domains', '${ctx}/forms/admin/alldomains', [['domainname', 'Domain'], ['domhostname', 'Host'],
	['domhostport', 'Port'], ['epmadmin', 'Service account'], ['epmadmgrp', 'Admin group'],
	['hlpdeskgrp', 'Help desk group'], ['mailsrv', 'Mail server'], ['syssndrmail', 'Sender']]);
</script>
<p><a href="${ctx}/forms/admin/adddomprof">Add a domain</a></p>
<%@ include file="footer.jspf" %>
