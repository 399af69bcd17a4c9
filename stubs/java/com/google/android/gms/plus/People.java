// Stand-in for Google+ People API: answers the account set by Plus.setAccount.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

public class People {

    public static class LoadPeopleResult {
        private final PersonBuffer buffer = new PersonBuffer(Plus.connected);

        /**
         * Success on every call here, where Play services can report a failed load in this status.
         */
        public Status getStatus() {
            return new Status(CommonStatusCodes.SUCCESS);
        }

        public PersonBuffer getPersonBuffer() {
            return buffer;
        }
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        return Plus.me;
    }

    public PendingResult<LoadPeopleResult> loadConnected(GoogleApiClient client) {
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult());
    }
}
