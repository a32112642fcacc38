<%@ include file="header.jspf" %>
<%@ include file="reportcolumns.jspf" %>
<h2>Password resets</h2>
<h3>Per day</h3>
<table id="perday" class="list"></table>
<h3>Per role</h3>
<table id="perrole" class="list"></table>
<h3>By the help desk, per day</h3>
<table id="helpdesk" class="list"></table>
<h3>All resets</h3>
<table id="resets" class="list"></table>
<script>
epm.report('perday', '${ctx}/forms/activities/all/passreset', perDayAndRole);
epm.report('perrole', '${ctx}/forms/activities/all/passreset/pie', [['roleType', 'Role'], ['countofRoleResets', 'Resets']]);
epm.report('helpdesk', '${ctx}/forms/activities/role/helpdesk/passreset', perDayAndRole);
epm.list('resets', '${ctx}/forms/allusers/passresets', activityList);
</script>
<%@ include file="footer.jspf" %>
