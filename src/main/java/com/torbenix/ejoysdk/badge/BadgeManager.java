/*
 * Parses the badge JSON config into a tree of named Node objects, held by the one shared
 * BadgeManager. Node.parse recurses into object values, and Node.toString prints the tree
 * compactly for the log. refreshTree replaces the whole tree at once, and a config that fails to
 * parse leaves the previous tree in place.
 */
package com.torbenix.ejoysdk.badge;

import com.torbenix.ejoysdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the badge (red dot) config as a tree: each key of the JSON is a node, and an object value
 * holds its child nodes, e.g. {"main":{"mail":{},"bag":{"item":{}}}}.
 */
public class BadgeManager {

    private static final String TAG = "BadgeManager";
    private static final BadgeManager sInstance = new BadgeManager();

    /**
     * Starts as an empty root named "", so the tree is never null before the first refresh.
     */
    private Node mRoot = new Node("");

    public static BadgeManager instance() {
        return sInstance;
    }

    public void refreshTree(String rawJson) {
        try {
            // The root is swapped only after the whole parse succeeds, so a JSONException keeps
            // the old tree.
            mRoot = Node.parse("", new JSONObject(rawJson));
            LogUtil.d(TAG, "badge tree: " + mRoot);
        } catch (JSONException e) {
            LogUtil.e(TAG, "bad badge config: " + e.getMessage());
        }
    }

    static class Node {
        final String name;
        final List<Node> children = new ArrayList<>();

        Node(String name) {
            this.name = name;
        }

        static Node parse(String name, JSONObject json) {
            Node node = new Node(name);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject child = json.optJSONObject(key);
                // Any value that is not a JSON object (a number, string, array or null) becomes a
                // leaf with no children; only object values recurse.
                node.children.add(child == null ? new Node(key) : parse(key, child));
            }
            return node;
        }

        @Override
        public String toString() {
            // A leaf and an empty object both print as the bare name. The root is named "", so
            // with keys in that order the example config prints as (main(mail,bag(item))).
            if (children.isEmpty()) {
                return name;
            }
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < children.size(); i++) {
                sb.append(i == 0 ? "" : ",").append(children.get(i));
            }
            return sb.append(')').toString();
        }
    }
}
