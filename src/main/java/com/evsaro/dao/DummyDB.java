/*
 * Supplies the fixed choices the forms offer: database types as value and label pairs, and country
 * names. Each instance builds its country set once, from the ISO country codes with their English
 * display names. The TreeSet keeps that set sorted, and getCountryList filters it by substring on
 * each call.
 */
package com.evsaro.dao;

import com.evsaro.form.ui.DBTypeForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Fixed lists the forms choose from: database types and country names.
 */
public class DummyDB {

	/**
	 * The first entry has an empty value, so a select list starts with no type chosen.
	 */
	private static final String[][] DB_TYPES = {{"", "--Select--"}, {"mssql", "MS SQL"}, {"oracle", "Oracle"}};

	private final TreeSet<String> countries = new TreeSet<String>();

	public DummyDB() {
		for (String code : Locale.getISOCountries()) {
			countries.add(new Locale("", code).getDisplayCountry(Locale.ENGLISH));
		}
	}

	public List<DBTypeForm> getDBTypesList() {
		List<DBTypeForm> dbtypes = new ArrayList<DBTypeForm>();
		for (String[] dbtype : DB_TYPES) {
			DBTypeForm dbtypeForm = new DBTypeForm();
			dbtypeForm.setDbtypeval(dbtype[0]);
			dbtypeForm.setDbtypedisp(dbtype[1]);
			dbtypes.add(dbtypeForm);
		}
		return dbtypes;
	}

	/* country names that contain the term, ignoring case */
	public List<String> getCountryList(String term) {
		List<String> matching = new ArrayList<String>();
		// A null term becomes empty, which every name contains, so null returns all countries in
		// alphabetical order. A term of fren matches names such as French Guiana.
		String lowerTerm = term == null ? "" : term.toLowerCase(Locale.ENGLISH);
		for (String country : countries) {
			if (country.toLowerCase(Locale.ENGLISH).contains(lowerTerm)) {
				matching.add(country);
			}
		}
		return matching;
	}
}
