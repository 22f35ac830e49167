package com.raltetor.svassist.core.utils;

/**
 * Two values kept together, such as a template and the offset to insert it at.
 */
public class Pair<F, S> {
	private final F first;
	private final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}
}
