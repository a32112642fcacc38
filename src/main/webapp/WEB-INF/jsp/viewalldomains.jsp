<%@ include file="header.jspf" %>
<h2>Domains of this site</h2>
<table id="domains" class="list"></table>
<script>
fetch('${ctx}/forms/admin/alldomains?page=1&max=1000', {credentials: 'same-origin'}).then(function (response) {
	return response.json();
}).then(function (page) {
	epm.fill(document.getElementById('domains'), page.items, [['domainname', 'Domain'],
		['domhostname', 'Domain controller'], ['mailsrv', 'Mail server'], ['serverhostname', 'Site host']]);
});
</script>
<%@ include file="footer.jspf" %>
