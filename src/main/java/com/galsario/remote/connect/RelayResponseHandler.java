/*
 * Handles the result of a relays task during a relay check. On success it copies relay details
 * into the server; on failure it records an error code on ConnectManager. In both cases it records
 * the elapsed time on the check state and sets its flags. A successful result moves the manager on
 * to a SecurityCheckState.
 */
package com.galsario.remote.connect;

import android.text.TextUtils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.cloud.xml.FulongRelay;
import com.galsario.remote.cloud.xml.FulongRelays;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.task.Task;
import com.galsario.remote.task.cloud.RelaysTask;
import com.galsario.remote.utils.ByteUtils;

import java.util.List;

class RelayResponseHandler implements Task.TaskListener {

	final ConnectManager.RelayCheckState callback;
	final ServerBean server;
	final ConnectManager owner;

	RelayResponseHandler(ConnectManager.RelayCheckState callback, ServerBean server,
			ConnectManager owner) {
		this.callback = callback;
		this.server = server;
		this.owner = owner;
	}

	@Override
	public void onTaskDone(Task connection) {
	}

	@Override
	public void onTaskState(Task connection, Task.TaskStatus result) {
		boolean success = true;
		if (result != null) {
			switch (result.taskState) {
			// State 1 is success, but a null relays object still fails with -90.
			case 1:
				RelaysTask accTask = (RelaysTask) connection;
				FulongRelays relays = accTask.getRelays();
				if (relays == null) {
					success = false;
					owner.setError(-90, null);
					break;
				}

				String sharePassword = relays.getConnectPWD();
				// Under Ste policy, the connect password from the response becomes the server
				// alias.
				if (ProductPolicy.PolicyProvider.isSte()) {
					server.setAlias(sharePassword);
				}

				// Only work type 2 uses relay nodes, and only the first node is read. Address and
				// port are replaced unless Ste policy says to use the API address. The group key
				// is set only for group servers with a non-empty key, and hex parse errors are
				// printed and ignored.
				if (2 == server.getWorkType()) {
					List<FulongRelay> relayNodes = relays.getRelayList();

					FulongRelay relayNode = null;
					if (relayNodes != null && relayNodes.size() > 0) {
						relayNode = relayNodes.get(0);
					}

					if (relayNode != null) {
						if (!ProductPolicy.PolicyProvider.isSte() || !relayNode.useAPIAddr()) {
							server.setAddress(relayNode.getIPAddr());
							server.setPort(relayNode.getPort());
							server.resolveIp();
						}
						server.setRelayKey(relayNode.getSrcKey());
						if (!TextUtils.isEmpty(relayNode.getSrsKey())
								&& server.isGroup()) {
							try {
								server.setGroupKey(ByteUtils.hexToBytes(relayNode.getSrsKey()));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} else {
						ConnectManager.LOG.warn("NO RELAY INFO");
					}
				}
				break;

			// State 2 maps to error -96. Any other state, and a null result, map to -90.
			case 2:
				success = false;
				owner.setError(-96, null);
				break;

			default:
				success = false;
				owner.setError(-90, null);
				break;
			}
		} else {
			success = false;
			owner.setError(-90, null);
		}

		callback.setElapsed(System.currentTimeMillis() - callback.relayStartTime);
		
		// setCanceled gets the success flag, so a successful check is marked canceled and busy.
		// AddStateTask runs a registered state again only when it is busy and not canceled.
		callback.setCanceled(success);
		callback.setBusy(true);
		if (success) {
			ConnectManager.SecurityCheckState securityTocket = new ConnectManager.SecurityCheckState();
			owner.setState(securityTocket);
		}
	}
}
