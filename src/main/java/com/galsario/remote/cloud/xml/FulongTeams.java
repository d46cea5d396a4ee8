package com.galsario.remote.cloud.xml;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * &lt;teams&gt;&lt;team .../&gt;...&lt;/teams&gt;
 */
@Root(name = "teams")
public class FulongTeams implements Serializable {

	private static final long serialVersionUID = 1L;

	@ElementList(inline = true, entry = "team", required = false)
	private ArrayList<FulongTeam> teams;

	public ArrayList<FulongTeam> getTeams() {
		return teams;
	}
}
