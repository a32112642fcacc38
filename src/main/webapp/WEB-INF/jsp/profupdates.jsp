<%@ include file="header.jspf" %>
<%@ include file="reportcolumns.jspf" %>
<h2>Activities</h2>
<h3>All activities per day</h3>
<table id="allperday" class="list"></table>
<h3>In all</h3>
<table id="allinall" class="list"></table>
<h3>Profile updates per day</h3>
<table id="profperday" class="list"></table>
<h3>What one user did</h3>
<form onsubmit="epm.report('byuser', '${ctx}/forms/activities/user/' + encodeURIComponent(this.actby.value) + '/' + this.acttype.value, activityList); return false;">
<label>User id</label><input name="actby"><br>
<label>Activity</label><select name="acttype"><option value="profupd">Profile updates</option>
<option value="passupd">Password updates</option><option value="passreset">Password resets</option>
<option value="crupdate">Answer updates</option><option value="reguser">Registrations</option>
<option value="loginsucc">Logins</option><option value="loginfail">Login failures</option></select><br>
<button type="submit">Show</button>
</form>
<table id="byuser" class="list"></table>
<script>
epm.report('allperday', '${ctx}/forms/activities/all', perDay);
epm.report('allinall', '${ctx}/forms/activities/all/pie', inAll);
epm.report('profperday', '${ctx}/forms/activities/all/profupd', perDayAndRole);
</script>
<%@ include file="footer.jspf" %>
