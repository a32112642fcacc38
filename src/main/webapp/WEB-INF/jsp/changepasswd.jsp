<%@ include file="header.jspf" %>
<h2>Change password</h2>
<p>8 to 12 characters, with upper and lower case letters and a digit.</p>
<form method="post" action="${ctx}/forms/main/changepasswd"
      onsubmit="return epm.post(this, ['true'], '${ctx}/forms/main/home')">
<label>New password</label><input type="password" name="newPasswd"><br>
<label>Confirm new password</label><input type="password" name="cnfPasswd"><br>
<button type="submit">Change</button>
</form>
<%@ include file="footer.jspf" %>
