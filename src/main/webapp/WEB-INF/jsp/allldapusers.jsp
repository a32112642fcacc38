<%@ include file="header.jspf" %>
<%@ include file="userlists.jspf" %>
<h2>Directory users</h2>
<table id="directory" class="list"></table>
<script>epm.list('directory', '${ctx}/forms/ldapusers', directoryColumns);</script>
<%@ include file="footer.jspf" %>
