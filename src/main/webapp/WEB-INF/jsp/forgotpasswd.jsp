<%@ include file="header.jspf" %>
<h2>Forgot your password?</h2>
<form method="post" action="${ctx}/forms/auth/forgotpasswd"
      onsubmit="return epm.post(this, ['true'], '${ctx}/forms/auth/validatecr')">
<%@ include file="domainselect.jspf" %>
<label>User id</label><input name="sAMAccountName"><br>
<button type="submit">Next</button>
</form>
<%@ include file="footer.jspf" %>
