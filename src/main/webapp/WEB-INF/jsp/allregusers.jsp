<%@ include file="header.jspf" %>
<%@ include file="userlists.jspf" %>
<h2>Registered users</h2>
<table id="registered" class="list"></table>
<script>epm.list('registered', '${ctx}/forms/users', registeredColumns);</script>
<%@ include file="footer.jspf" %>
