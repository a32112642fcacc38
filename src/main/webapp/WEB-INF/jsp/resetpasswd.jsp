<%@ include file="header.jspf" %>
<h2>Reset your password</h2>
<form method="post" action="${ctx}/forms/auth/resetpasswd"
      onsubmit="return epm.post(this, ['true'], '${ctx}/forms/auth/login')">
<label><input type="radio" name="passwdResetType" value="genpass" checked> Generate a password</label><br>
<label><input type="radio" name="passwdResetType" value="userpass"> Use this password</label><br>
<label>New password</label><input type="password" name="newPasswd"><br>
<label>Confirm new password</label><input type="password" name="cnfPasswd"><br>
<button type="submit">Reset</button>
</form>
<p>The new password is mailed to you.</p>
<%@ include file="footer.jspf" %>
