/*
 * Defines three fixed lists of feature names and a SkeletonKeyList subclass that only passes its
 * constructor arguments to the parent. The lists nest: the trajectory list is inside the full
 * list, and the full list is inside the stereo list.
 */
package app.scene2;

import ads.auction.SkeletonKeyList;
import ads.config.AppEngine;
import ads.util.ObjectBlockList;

public class FeatureSets extends SkeletonKeyList {
	public static final ObjectBlockList FEATURES_FULL = new ObjectBlockList(new String[]{"remove_adverts", "trajectory_extension"});
	public static final ObjectBlockList FEATURES_TRAJECTORY = new ObjectBlockList(new String[]{"trajectory_extension"});
	public static final ObjectBlockList FEATURES_STEREO = new ObjectBlockList(new String[]{"remove_adverts", "trajectory_extension", "stereoscopic_3d"});

	public FeatureSets(AppEngine p_engine, String p_name, int p_history, ObjectBlockList p_parts, int p_parts2) {
		super(p_engine, p_name, p_history, p_parts, p_parts2);
	}
}
