/*
 * Holds this package's custom C2D_MESSAGE permission name as a string constant.
 */
package norrelio.GuessWhat352;

public final class Manifest { 

	public static final class permission {
		public static final String C2D_MESSAGE="norrelio.GuessWhat352.permission.C2D_MESSAGE";

	}
}
