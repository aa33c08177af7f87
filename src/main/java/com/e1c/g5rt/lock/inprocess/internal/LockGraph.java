/*
 * Keeps a wait-for graph between lock owners: one node per owner string and at most one directed
 * edge per ordered pair, each edge holding the waiting handles and conflicts by which the
 * first-side owner waits on the second-side owner. addConflict grows the graph, findPath searches
 * it for a chain of waits from the blocker back to the waiter, and resolveOrRelease sorts waiting
 * handles into resumed, aborted and expired while pruning emptied edges and nodes. Node.visited is
 * scratch state that each search resets.
 */
package com.e1c.g5rt.lock.inprocess.internal;

import com.google.common.collect.ImmutableList;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class LockGraph {
	private static final Logger log = LoggerFactory.getLogger(LockGraph.class);

	private final Map<String, Node> nodes = new HashMap<>();
	private final Collection<Edge> edges = new HashSet<>();

	public ResolvedRequests resolveOrRelease(Set<UUID> groups) {
		if (log.isTraceEnabled()) {
			log.trace("Resolve or release groups: {}", groups);
		}

		ImmutableList.Builder<WaitingLockHandle> resumed = ImmutableList.builder();
		ImmutableList.Builder<WaitingLockHandle> aborted = ImmutableList.builder();
		ImmutableList.Builder<WaitingLockHandle> expired = ImmutableList.builder();
		for (Iterator<Edge> edgesIt = edges.iterator(); edgesIt.hasNext();) {
			Edge edge = edgesIt.next();
			for (Iterator<Map.Entry<WaitingLockHandle, LockConflict>> conflictsIt = edge.conflicts.entrySet().iterator(); conflictsIt.hasNext();) {
				Map.Entry<WaitingLockHandle, LockConflict> entry = conflictsIt.next();
				WaitingLockHandle lockHandle = entry.getKey();
				// Timed-out or interrupted handles always go to expired, even when groups is
				// empty, so an empty set only sweeps out stale waits.
				if (!lockHandle.isTimedOut() && !lockHandle.isInterrupted()) {
					if (!groups.isEmpty()) {
						LockConflict conflict = entry.getValue();

						// The blocker's group is checked first, so when both sides belong to
						// released groups the handle is resumed, not aborted.
						if (groups.contains(conflict.getSecondSide().getGroup())) {
							resumed.add(lockHandle);
							conflictsIt.remove();
							continue;
						}

						// The waiter's own group was released while it waited, so its request is
						// aborted; a handle matching neither side stays on the edge.
						if (groups.contains(conflict.getFirstSide().getGroup())) {
							aborted.add(lockHandle);
							conflictsIt.remove();
						}
					}
				} else {
					expired.add(lockHandle);
					conflictsIt.remove();
				}
			}

			// An edge with no conflicts left is unlinked from both endpoints, and an endpoint left
			// with no edges is dropped from nodes; a later addConflict recreates it.
			if (!edge.hasConflicts()) {
				edgesIt.remove();
				edge.from.removeOutgoing(edge);
				if (edge.from.isIsolated()) {
					nodes.remove(edge.from.owner);
				}
				edge.to.removeIncoming(edge);
				if (edge.to.isIsolated()) {
					nodes.remove(edge.to.owner);
				}
			}
		}

		return new ResolvedRequests(resumed.build(), aborted.build(), expired.build());
	}

	/**
	 * Returns path on graph between the owners of the specified conflict using breadth-first search.
	 * Returned result consists of all intermediate conflicts that form the path, followed by {@code conflict}.
	 * @param conflict target conflict
	 * @return list of conflicts that form the path between two target conflicting nodes,
	 *         or an empty list if there is no such path
	 */
	public ImmutableList<LockConflict> findPath(LockConflict conflict) {
		// An owner missing from nodes takes part in no recorded wait, so no path can exist.
		Node from = nodes.get(conflict.getFirstSide().getOwner());
		if (from == null) {
			return ImmutableList.of();
		}

		Node to = nodes.get(conflict.getSecondSide().getOwner());
		if (to == null) {
			return ImmutableList.of();
		}

		// The search starts at the second-side owner and ends at the first, looking for a chain in
		// which the blocker already waits, directly or through others, on the waiter.
		return bfsPath(to, from, conflict);
	}

	public void addConflict(WaitingLockHandle lockHandle, LockConflict conflict) {
		String fromOwner = conflict.getFirstSide().getOwner();
		Node from = nodes.get(fromOwner);
		if (from == null) {
			from = new Node(fromOwner);
			nodes.put(fromOwner, from);
		}

		String toOwner = conflict.getSecondSide().getOwner();
		Node to = nodes.get(toOwner);
		if (to == null) {
			to = new Node(toOwner);
			nodes.put(toOwner, to);
		}

		Edge edge = from.edgeTo(to);
		if (edge == null) {
			edge = new Edge(from, to);

			from.addOutgoing(edge);
			to.addIncoming(edge);

			edges.add(edge);
		}

		// A repeated handle on the same pair of owners replaces its earlier conflict.
		edge.conflicts.put(lockHandle, conflict);
	}

	private ImmutableList<LockConflict> bfsPath(Node startNode, Node endNode, LockConflict conflict) {
		if (startNode == endNode) {
			return ImmutableList.of(conflict);
		}

		for (Node node : nodes.values()) {
			// visited flags stay on the nodes between calls, so they are cleared before each
			// search.
			node.visited = false;
		}
		// map(child, parent)
		Map<Node, Node> parentsMap = new HashMap<>();
		Queue<Node> traversalQueue = new ArrayDeque<>();
		traversalQueue.offer(startNode);
		startNode.visited = true;

		boolean foundPath = false;
		while (!foundPath && !traversalQueue.isEmpty()) {
			Node u = traversalQueue.poll();
			for (Node v : u.outgoingNodes()) {
				// Nodes reached straight from startNode get no parent entry, which ends the walk
				// back just before startNode; startNode is appended after that walk.
				if (u != startNode && !v.visited) {
					parentsMap.put(v, u);
				}
				if (endNode == v) {
					// endNode is never queued or marked, and the loop stops once the current
					// node's neighbours are done.
					foundPath = true;
				} else if (!v.visited) {
					traversalQueue.offer(v);
					v.visited = true;
				}
			}
		}
		if (!foundPath) {
			return ImmutableList.of();
		}

		List<Node> nodesPath = new ArrayList<>();
		Node parentNode = endNode;
		while (parentNode != null) {
			nodesPath.add(parentNode);
			parentNode = parentsMap.get(parentNode);
		}
		nodesPath.add(startNode);
		ImmutableList.Builder<LockConflict> pathBuilder = ImmutableList.builder();
		for (int i = 0; i < nodesPath.size() - 1; ++i) {
			Node from = nodesPath.get(i);
			Node to = nodesPath.get(i + 1);
			// nodesPath runs from endNode back to startNode, so each pair is read reversed to
			// fetch the forward edge. Example: with edges S to A and A to E the list is E, A, S,
			// and the result is the conflicts on A to E, then those on S to A, then conflict;
			// every conflict on a traversed edge is included.
			Edge edge = to.edgeTo(from);
			pathBuilder.addAll(edge.getConflicts());
		}
		pathBuilder.add(conflict);
		return pathBuilder.build();
	}

	private static class Edge {
		private final Map<WaitingLockHandle, LockConflict> conflicts = new HashMap<>();
		private final Node from;
		private final Node to;

		Edge(Node from, Node to) {
			this.from = from;
			this.to = to;
		}

		Collection<LockConflict> getConflicts() {
			return conflicts.values();
		}

		boolean hasConflicts() {
			return !conflicts.isEmpty();
		}

		@Override
		public String toString() {
			return "Edge [from=" + from.getClass().getName() + "@" + Integer.toHexString(from.hashCode()) +
				", to=" + to.getClass().getName() + "@" + Integer.toHexString(to.hashCode())
				+ "]";
		}
	}

	private static class Node {
		public static final String INVALID_EDGE_MESSAGE = "Invalid edge";
		/**
		 * Keyed by the node at the other end, which limits each ordered pair of owners to one
		 * edge.
		 */
		private final Map<Node, Edge> incoming = new HashMap<>();
		private final Map<Node, Edge> outgoing = new HashMap<>();
		private final String owner;
		private boolean visited;

		Node(String owner) {
			this.owner = owner;
		}

		void addIncoming(Edge edge) {
			if (edge.to != this) {
				throw new IllegalArgumentException(INVALID_EDGE_MESSAGE);
			}

			incoming.put(edge.from, edge);
		}

		void addOutgoing(Edge edge) {
			if (edge.from != this) {
				throw new IllegalArgumentException(INVALID_EDGE_MESSAGE);
			}

			outgoing.put(edge.to, edge);
		}

		Edge edgeTo(Node to) {
			return outgoing.get(to);
		}

		Collection<Node> outgoingNodes() {
			return outgoing.keySet();
		}

		boolean isIsolated() {
			return incoming.isEmpty() && outgoing.isEmpty();
		}

		void removeIncoming(Edge edge) {
			// Removal requires the exact stored edge, not merely one with the same endpoints.
			if (incoming.get(edge.from) != edge) {
				throw new IllegalArgumentException(INVALID_EDGE_MESSAGE);
			}

			incoming.remove(edge.from);
		}

		void removeOutgoing(Edge edge) {
			if (outgoing.get(edge.to) != edge) {
				throw new IllegalArgumentException(INVALID_EDGE_MESSAGE);
			}

			outgoing.remove(edge.to);
		}

		@Override
		public String toString() {
			return "Node [owner=" + owner + ", visited=" + visited
					+ ", hashCode=" + Integer.toHexString(hashCode()) + ']';
		}
	}
}
