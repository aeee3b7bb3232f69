// Stand-in for Google Play services (not served by a registry here): a plain replacement that lets the app run.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class Plus {
	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final People PeopleApi = new People();

	/** The signed-in person is the one a test or run sets; none by default. */
	public static class People {
		private Person currentPerson;

		public Person getCurrentPerson(GoogleApiClient client) {
			return client.isConnected() ? currentPerson : null;
		}

		public void setCurrentPerson(Person person) {
			currentPerson = person;
		}
	}
}
