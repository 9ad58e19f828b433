package com.f1j.deploy;

import com.quavivan.util.Action;

/**
 * The units of work that DeployClient runs through runTask.
 */
interface ServiceAction
			extends Action {
	public void execute() throws Exception;
}
