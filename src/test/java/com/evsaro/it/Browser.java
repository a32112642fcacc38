package com.evsaro.it;

import static org.junit.Assert.assertEquals;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.client.util.BytesContentProvider;
import org.eclipse.jetty.client.util.FormContentProvider;
import org.eclipse.jetty.http.HttpMethod;
import org.eclipse.jetty.util.Fields;

/** One user's browser: its own cookies, redirects not followed. */
public class Browser {

	private final TestSite site;
	private final HttpClient client = new HttpClient();
	private ContentResponse last;

	Browser(TestSite site) throws Exception {
		this.site = site;
		client.setFollowRedirects(false);
		client.start();
	}

	public String get(String path) throws Exception {
		last = client.newRequest(site.url(path)).send();
		return last.getContentAsString();
	}

	/* as the pages' scripts ask for JSON */
	public String json(String path) throws Exception {
		last = client.newRequest(site.url(path)).header("Accept", "application/json").send();
		return last.getContentAsString();
	}

	/* posts name, value, ... as a form; the answer */
	public String post(String path, String... fields) throws Exception {
		Fields form = new Fields();
		for (int i = 0; i < fields.length; i += 2) {
			form.add(fields[i], fields[i + 1]);
		}
		last = client.newRequest(site.url(path)).method(HttpMethod.POST).content(new FormContentProvider(form)).send();
		return last.getContentAsString().trim();
	}

	/* sends bytes as the request body with the file name in X-File-Name, as the upload pages do */
	public String upload(String path, String filename, byte[] content) throws Exception {
		Request request = client.newRequest(site.url(path)).method(HttpMethod.POST)
				.header("X-File-Name", filename).content(new BytesContentProvider(content));
		last = request.send();
		return last.getContentAsString().trim();
	}

	public byte[] bytes() {
		return last.getContent();
	}

	public int status() {
		return last.getStatus();
	}

	/* where the last answer redirects to, below /epm; null if it does not */
	public String redirect() {
		String location = last.getHeaders().get("Location");
		return location == null ? null
				: location.substring(location.indexOf("/epm") + 4).replaceFirst(";jsessionid=[^?]*", "");
	}

	/* logs in from the login page; where the site sends the user */
	public String login(String user, String password, String domain) throws Exception {
		get("/forms/auth/login");
		post("/j_spring_security_check", "j_username", user, "j_password", password, "mydomain", domain);
		String target = redirect();
		if ("/forms/main/home".equals(target)) {
			get(target);
			if (status() == 302) {
				return redirect();
			}
		}
		return target;
	}

	/* the logout, then the login page it leads to */
	public void logout() throws Exception {
		get("/j_spring_security_logout");
		assertEquals("/forms/auth/login", redirect());
		get("/forms/auth/login");
	}

	public void close() throws Exception {
		client.stop();
	}
}
