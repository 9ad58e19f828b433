package com.f1j.deploy;

import com.quavivan.util.Action;

/**
 * Marker type for the units of work that DeployClient runs through runTask.
 */
interface ServiceAction
			extends Action {
}
