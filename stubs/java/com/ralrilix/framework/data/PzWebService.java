// Stand-in for the maker's framework class PzWebService: a small working replacement written from the app's callers.
package com.ralrilix.framework.data;

/** Web service roots: DOMAIN as given, DOMAIN_WS its "/ws/fr/" root, and the push (un)registration URLs. */
public class PzWebService {

	public static String DOMAIN;
	public static String DOMAIN_WS;
	public static String DATE;
	public static String REGISTRATION_URL;
	public static String UNREGISTRATION_URL;

	public static void initialize(String domain, String date) {
		while (domain.endsWith("/")) {
			domain = domain.substring(0, domain.length() - 1);
		}
		DOMAIN = domain;
		DOMAIN_WS = domain + "/ws/fr/";
		DATE = date;
	}
}
