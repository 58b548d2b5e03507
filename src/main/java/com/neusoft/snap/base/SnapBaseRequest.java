/*
 * Declares SnapBaseRequest, an empty public class with no members.
 */
package com.neusoft.snap.base;

public class SnapBaseRequest {
}
