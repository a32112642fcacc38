<%@ include file="header.jspf" %>
<h2>My activities</h2>
<table id="activities" class="list"></table>
<h3>Per day</h3>
<table id="perday" class="list"></table>
<h3>In all</h3>
<table id="intotal" class="list"></table>
<script>
epm.list('activities', '${ctx}/forms/myactivities', [['actDate', 'Date'], ['activityType', 'Activity'],
	['reasonDesc', 'Details'], ['fromIpAddr', 'From'], ['byUserID', 'By'], ['byUserRole', 'Role']]);
epm.report('perday', '${ctx}/forms/activities/all/curruser', [['dateofAction', 'Date'], ['countofResets', 'All'],
	['countLoginFailures', 'Login failures'], ['countPassUpdates', 'Password updates'], ['countPassResets', 'Password resets'],
	['countCRUpdates', 'Answer updates'], ['countProfUpdates', 'Profile updates'], ['countUserRegisters', 'Registrations']]);
epm.report('intotal', '${ctx}/forms/activities/all/curruser/pie', [['userActType', 'Activity'], ['countofActTypes', 'Count']]);
</script>
<%@ include file="footer.jspf" %>
