<%@ include file="header.jspf" %>
<%@ include file="reportcolumns.jspf" %>
<h2>Self-service updates</h2>
<h3>Challenge/response updates per day</h3>
<table id="crperday" class="list"></table>
<h3>Users' own updates per day</h3>
<table id="selfperday" class="list"></table>
<h3>In all</h3>
<table id="selfinall" class="list"></table>
<h3>All updates</h3>
<table id="updates" class="list"></table>
<script>
epm.report('crperday', '${ctx}/forms/activities/all/crupdate', perDayAndRole);
epm.report('selfperday', '${ctx}/forms/activities/all/userselfservice', perDay);
epm.report('selfinall', '${ctx}/forms/activities/all/userselfservice/pie', inAll);
epm.list('updates', '${ctx}/forms/allusers/selfservice', activityList);
</script>
<%@ include file="footer.jspf" %>
