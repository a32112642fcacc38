<%@ include file="header.jspf" %>
<%@ include file="userlists.jspf" %>
<h2>Users</h2>
<h3>Registered users</h3>
<table id="registered" class="list"></table>
<h3>Directory users</h3>
<table id="directory" class="list"></table>
<script>
epm.list('registered', '${ctx}/forms/users', registeredColumns);
epm.list('directory', '${ctx}/forms/ldapusers', directoryColumns);
</script>
<%@ include file="footer.jspf" %>
