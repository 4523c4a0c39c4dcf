/*
 * Holds the fully qualified names of three custom permission strings under the app's package, so
 * code can refer to them as constants.
 */
package com.garleto.garleto;

/**自定义权限申请**/
public final class Manifest {
	public static final class permission {
		public static final String PROCESS_PUSH_MSG = "com.garleto.garleto.permission.PROCESS_PUSH_MSG";
		public static final String JPUSH_MESSAGE = "com.garleto.garleto.permission.JPUSH_MESSAGE";
		public static final String MIPUSH_RECEIVE = "com.garleto.garleto.permission.MIPUSH_RECEIVE";
	}
}
