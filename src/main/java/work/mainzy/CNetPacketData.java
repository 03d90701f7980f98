/*
 * Reads a short command, lets a new PacketProcess parse the rest and closes the stream; any
 * exception leaves the command 0.
 */
package work.mainzy;

import java.io.DataInputStream;

class CNetPacketData {

	public CNetPacketData(DataInputStream is) {
		try {

			m_sCmd = is.readShort();
			m_pPacketProcess = new PacketProcess();
			m_pPacketProcess.processDataInputStream(is);

			is.close();

		} catch (Exception e) {
			m_sCmd = 0;
		}
	};

	public short m_sCmd;
	public PacketProcess m_pPacketProcess;

}
