/* Stand-in for the Facebook SDK's GraphUser (sign-in is not rebuilt here). */
package com.facebook.model;

public class GraphUser {

	private final String id;

	public GraphUser(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return "GraphUser{id=" + id + "}";
	}
}
