// Stand-in for Google Play services' Result (com.google.android.gms.common.api), with no server.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
