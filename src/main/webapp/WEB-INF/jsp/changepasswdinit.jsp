<%@ include file="header.jspf" %>
<h2>Change password</h2>
<form method="post" action="${ctx}/forms/main/changepasswdinit"
      onsubmit="return epm.post(this, ['true'], '${ctx}/forms/main/changepasswd')">
<label>Current password</label><input type="password" name="currPasswd"><br>
<button type="submit">Next</button>
</form>
<%@ include file="footer.jspf" %>
