/* EPM pages: form posts that show the handler's answer, uploads, and list tables fed by JSON. */
var epm = {
	ctx: function () {
		return document.documentElement.getAttribute('data-ctx') || '';
	},

	/*
	 * on a logged-in page: goes to the session-timeout page shortly before the server session of the
	 * given seconds expires; typing or clicking posts a keep-alive, which starts both afresh
	 */
	watchSession: function (seconds) {
		var timer, last = 0;
		function restart() {
			clearTimeout(timer);
			timer = setTimeout(function () {
				window.location = epm.ctx() + '/forms/auth/sessiontimeout';
			}, (seconds - Math.min(60, seconds / 10)) * 1000);
		}
		function active() {
			if (Date.now() - last > 5000) {
				last = Date.now();
				fetch(epm.ctx() + '/forms/auth/keepalive', {method: 'POST', credentials: 'same-origin'});
				restart();
			}
		}
		document.addEventListener('keydown', active);
		document.addEventListener('click', active);
		restart();
	},

	show: function (text) {
		document.getElementById('answer').textContent = text;
	},

	/* posts the form to its action; the answer is shown and, if it is one of okWords, the page goes to next */
	post: function (form, okWords, next) {
		fetch(form.action, {
			method: 'POST', credentials: 'same-origin',
			headers: {'Content-Type': 'application/x-www-form-urlencoded'},
			body: new URLSearchParams(new FormData(form)).toString()
		}).then(function (response) {
			return response.ok ? response.text() : 'error ' + response.status;
		}).then(function (answer) {
			answer = answer.trim();
			epm.show('Answer: ' + answer);
			if (next && okWords.indexOf(answer) >= 0) {
				setTimeout(function () { window.location = next; }, 700);
			}
		});
		return false;
	},

	/* sends the chosen file as the request body, its name in X-File-Name */
	upload: function (input, url, then) {
		var file = input.files[0];
		if (!file) {
			return false;
		}
		fetch(url, {
			method: 'POST', credentials: 'same-origin', body: file,
			headers: {'X-File-Name': file.name, 'Content-Type': 'application/octet-stream'}
		}).then(function (response) {
			return response.text();
		}).then(function (answer) {
			epm.show('Answer: ' + answer);
			if (then) {
				then(answer);
			}
		});
		return false;
	},

	/* an image element shows the Base64 image the url answers */
	refreshImage: function (img, url, type) {
		fetch(url, {method: 'POST', credentials: 'same-origin'}).then(function (response) {
			return response.text();
		}).then(function (base64) {
			img.src = 'data:image/' + (type || 'png') + ';base64,' + base64;
		});
	},

	/* offers the country names that match what is typed */
	countries: function (input) {
		fetch(epm.ctx() + '/forms/info/get_country_list?term=' + encodeURIComponent(input.value),
				{headers: {'Accept': 'application/json'}}).then(function (response) {
			return response.json();
		}).then(function (names) {
			var list = document.getElementById(input.getAttribute('list'));
			list.innerHTML = '';
			names.slice(0, 20).forEach(function (name) { list.appendChild(new Option(name)); });
		});
	},

	cell: function (row, value) {
		var td = document.createElement('td');
		td.textContent = value == null ? '' : (Array.isArray(value) ? value.join(', ') : value);
		row.appendChild(td);
		return td;
	},

	/* fills a table with the rows an array answers; columns: [[field, heading], ...] */
	report: function (tableId, url, columns) {
		fetch(url, {credentials: 'same-origin'}).then(function (response) {
			return response.json();
		}).then(function (rows) {
			epm.fill(document.getElementById(tableId), rows, columns);
		});
	},

	fill: function (table, rows, columns, onHeading) {
		table.innerHTML = '';
		var head = table.insertRow();
		columns.forEach(function (column) {
			var th = document.createElement('th');
			th.textContent = column[1];
			if (onHeading) {
				th.style.cursor = 'pointer';
				th.onclick = function () { onHeading(column[0]); };
			}
			head.appendChild(th);
		});
		rows.forEach(function (item) {
			var row = table.insertRow();
			columns.forEach(function (column) {
				var td = epm.cell(row, item[column[0]]);
				if (column[2]) {
					td.innerHTML = '';
					td.appendChild(column[2](item));
				}
			});
		});
	},

	/* a paged, searchable, sortable list of a JSON Page {items, page, max, total} */
	list: function (tableId, url, columns) {
		var table = document.getElementById(tableId);
		var state = {page: 1, max: 10, sidx: '', sord: 'asc'};
		var bar = document.createElement('div');
		bar.innerHTML = 'Search <select name="searchField"></select> <select name="searchOper">'
			+ '<option value="eq">equals</option><option value="ne">not equal</option>'
			+ '<option value="bw">begins with</option><option value="ew">ends with</option>'
			+ '<option value="cn">contains</option><option value="nc">does not contain</option>'
			+ '</select> <input name="searchString"> <button name="search">Search</button> '
			+ '<button name="clear">Clear</button> | <button name="prev">&lt;</button> '
			+ '<span name="pos"></span> <button name="next">&gt;</button> rows '
			+ '<select name="max"><option>5</option><option selected>10</option><option>20</option></select>';
		table.parentNode.insertBefore(bar, table);
		var field = bar.querySelector('[name=searchField]');
		columns.forEach(function (column) {
			if (!column[2]) {
				field.add(new Option(column[1], column[0]));
			}
		});
		function load() {
			var query = new URLSearchParams({page: state.page, max: state.max, sidx: state.sidx, sord: state.sord,
				_search: state.search ? 'true' : 'false'});
			if (state.search) {
				query.set('searchField', field.value);
				query.set('searchOper', bar.querySelector('[name=searchOper]').value);
				query.set('searchString', bar.querySelector('[name=searchString]').value);
			}
			fetch(url + '?' + query, {credentials: 'same-origin'}).then(function (response) {
				return response.json();
			}).then(function (page) {
				state.total = page.total;
				epm.fill(table, page.items, columns, function (sidx) {
					state.sord = state.sidx === sidx && state.sord === 'asc' ? 'desc' : 'asc';
					state.sidx = sidx;
					load();
				});
				bar.querySelector('[name=pos]').textContent = 'page ' + state.page + ' of '
					+ Math.max(1, Math.ceil(page.total / state.max)) + ' (' + page.total + ')';
			});
		}
		bar.querySelector('[name=search]').onclick = function () { state.search = true; state.page = 1; load(); };
		bar.querySelector('[name=clear]').onclick = function () { state.search = false; state.page = 1; load(); };
		bar.querySelector('[name=prev]').onclick = function () { if (state.page > 1) { state.page--; load(); } };
		bar.querySelector('[name=next]').onclick = function () {
			if (state.page * state.max < state.total) { state.page++; load(); }
		};
		bar.querySelector('[name=max]').onchange = function () { state.max = this.value; state.page = 1; load(); };
		load();
	}
};
