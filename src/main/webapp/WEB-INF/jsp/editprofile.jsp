<%@ include file="header.jspf" %>
<h2>Edit my profile</h2>
<p><img id="myimage" src="data:image/${empty userdetails.imagetype ? 'jpg' : userdetails.imagetype};base64,${userdetails.myimage}" alt="photo" width="128"></p>
<p>Photo (jpg, png or bmp): <input type="file" accept=".jpg,.png,.bmp"
   onchange="epm.upload(this, '${ctx}/forms/main/uploadimg', function () { epm.refreshImage(document.getElementById('myimage'), '${ctx}/forms/main/refreshimg'); })"></p>
<form method="post" action="${ctx}/forms/main/updateprof"
      onsubmit="return epm.post(this, ['OK'], '${ctx}/forms/main/viewprofile')">
<%@ include file="profilefields.jspf" %>
<button type="submit">Save</button>
</form>
<%@ include file="footer.jspf" %>
