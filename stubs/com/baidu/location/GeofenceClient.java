/*
 * Stand-in for the Baidu location SDK's GeofenceClient. The app only declares fields of this
 * type and never creates or uses one.
 */
package com.baidu.location;

public class GeofenceClient {
}
