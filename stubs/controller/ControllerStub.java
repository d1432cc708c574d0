/*
 * ControllerStub: a stand-in for the LED controller the app drives, a device these machines
 * lack. It keeps one controller's state, the 60-character status that SocketClass reads ("CS.",
 * the play status, then the fields built below), and answers the app's commands from that state
 * over TCP (127.0.0.1), UDP and, through answer(), the tests' SMS inbox. On TCP and UDP each
 * reply comes in a frame of 64 bytes, an echo padded with spaces; by SMS it comes bare. It prints
 * each command it gets.
 *
 * Start: java stubs/controller/ControllerStub.java <tcpPort> <udpPort> <name>:<count> ...
 * (port 0 picks a free one; the bound ports are printed).
 */
package controller;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControllerStub {
	// ST flags: flags 1-12 are the bits of the first 4 flag digits (3 a digit, high bit first),
	// flag 13 the last digit (the app sends 60000, 67771, 67700). Each row is the payload field
	// the flag carries: { payload offset, length, status offset }.
	// Flag 2 (the item, from 0) is handled apart: it goes to 7-9 and 20-22, counted from 1.
	private static final int[][] ST_FIELDS = {
		{ 8, 1, 19 },	// 1 play mode
		null,			// 2 item
		{ 0, 8, 11 },	// 3 the fixed digits 11-18 (the app never sets this flag)
		{ 12, 2, 23 },	// 4 speed
		{ 14, 3, 25 },	// 5 light
		{ 17, 3, 28 },	// 6 light A
		{ 20, 3, 31 },	// 7 light B
		{ 23, 3, 34 },	// 8 light C
		{ 26, 3, 37 },	// 9 light D
		{ 29, 1, 40 },	// 10 remote
		{ 30, 1, 41 },	// 11 auto light
		{ 31, 8, 42 },	// 12 date yyyyMMdd
		{ 39, 6, 50 },	// 13 time HHmmss
	};

	private final int tcpPortAsked, udpPortAsked;
	private final String[] names;
	private final int[] counts;
	private final StringBuilder status = new StringBuilder();
	private final List<String> commands = new CopyOnWriteArrayList<String>();
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private ServerSocket server;
	private DatagramSocket udp;

	public ControllerStub(int tcpPort, int udpPort, String... files) {
		tcpPortAsked = tcpPort;
		udpPortAsked = udpPort;
		names = new String[files.length];
		counts = new int[files.length];
		int total = 0;
		for (int i = 0; i < files.length; i++) {
			int colon = files[i].lastIndexOf(':');
			names[i] = files[i].substring(0, colon);
			counts[i] = Integer.parseInt(files[i].substring(colon + 1));
			total += counts[i];
		}
		// playing, items, item 001, fixed digits, mode 0, item 001, speed 25, lights 100,
		// remote 0, auto light 0, date, one unread character, card 000
		status.append("CS.0").append(String.format("%03d", total)).append("001")
			.append("012345678").append("0").append("001").append("25")
			.append("100100100100100").append("0").append("0")
			.append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
			.append("0").append("000");
	}

	public ControllerStub(int tcpPort, int udpPort, List<String> files) {
		this(tcpPort, udpPort, files.toArray(new String[0]));
	}

	public void start() throws Exception {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		server = new ServerSocket(tcpPortAsked, 50, local);
		udp = new DatagramSocket(new InetSocketAddress(local, udpPortAsked));
		daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						clients.add(s);
						daemon(new Runnable() {
							public void run() {
								serve(s);
							}
						});
					}
				} catch (Exception e) {
					// closed by stop()
				}
			}
		});
		daemon(new Runnable() {
			public void run() {
				byte[] buf = new byte[2048];
				try {
					while (true) {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						udp.receive(p);
						String reply = answer(new String(p.getData(), 0, p.getLength(), "ISO-8859-1"));
						if (reply != null) {
							byte[] out = framed(reply);
							udp.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
						}
					}
				} catch (Exception e) {
					// closed by stop()
				}
			}
		});
	}

	public int tcpPort() {
		return server.getLocalPort();
	}

	public int udpPort() {
		return udp.getLocalPort();
	}

	public List<String> commands() {
		return commands;
	}

	public synchronized String status() {
		return status.toString();
	}

	public void stop() {
		try {
			server.close();
		} catch (Exception e) {
		}
		udp.close();
		for (Socket s : clients) {
			try {
				s.close();
			} catch (Exception e) {
			}
		}
	}

	// One connection: the app writes each command in one write, but TCP may join or split them,
	// so the text is cut after each "MRKJ.".
	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			byte[] buf = new byte[2048];
			String pending = "";
			int n;
			while ((n = in.read(buf)) > 0) {
				pending += new String(buf, 0, n, "ISO-8859-1");
				int end;
				while ((end = pending.indexOf("MRKJ.")) >= 0) {
					String reply = answer(pending.substring(0, end + 5));
					pending = pending.substring(end + 5);
					if (reply != null) {
						s.getOutputStream().write(framed(reply));
						s.getOutputStream().flush();
					}
				}
			}
		} catch (Exception e) {
			// connection closed
		} finally {
			clients.remove(s);
			try {
				s.close();
			} catch (Exception e) {
			}
		}
	}

	/** The reply to one request, or null when none is due. */
	public synchronized String answer(String request) {
		commands.add(request);
		System.out.println("controller got: " + request);
		String cmd = request.length() >= 3 ? request.substring(0, 3) : request;
		if (cmd.equals("CS.")) {
			return frame();
		} else if (cmd.equals("ST.")) {
			setFields(request);
			return request;
		} else if (cmd.equals("PL.") && request.length() >= 5) {
			setStatus(request.charAt(3) == '1' ? '3' : request.charAt(4) == '1' ? '4' : '0');
			return frame();
		} else if (cmd.equals("LK.")) {
			setStatus('6');
			return request;
		} else if (cmd.equals("TS.") || cmd.equals("TW.")) {
			setStatus('5');
		} else if (request.startsWith("ZB.")) {
			if (request.startsWith("ZB.0"))
				setStatus('0');
			else if (request.startsWith("ZB.1"))
				setStatus('<');
			return request;
		} else if (cmd.equals("CN.")) {
			return nameFrame(Integer.parseInt(request.substring(3, 6)));
		}
		// PD, DH, CH and DA: taken without a reply
		return null;
	}

	// A reply as TCP and UDP carry it: echoes padded with spaces to 64 bytes, as CN frames are.
	private static byte[] framed(String reply) throws Exception {
		return String.format("%-64s", reply).getBytes("ISO-8859-1");
	}

	private String frame() {
		return status + "MRKJ";
	}

	private void setStatus(char c) {
		status.setCharAt(3, c);
	}

	// "ST.fffff.<45>.MRKJ.": each set flag copies its field from the payload into the status.
	private void setFields(String request) {
		String[] parts = request.split("\\.");
		if (parts.length < 3 || parts[1].length() != 5 || parts[2].length() != 45)
			return;
		String flags = parts[1], payload = parts[2];
		for (int f = 0; f < ST_FIELDS.length; f++) {
			if (((flags.charAt(f / 3) - '0') & (f < 12 ? 4 >> (f % 3) : 7)) == 0)
				continue;
			if (ST_FIELDS[f] == null) {
				String item = String.format("%03d", Integer.parseInt(payload.substring(9, 12)) + 1);
				status.replace(7, 10, item).replace(20, 23, item);
				// a chosen item ends a colour test
				if (status.charAt(3) == '5')
					setStatus('0');
			} else {
				int[] fd = ST_FIELDS[f];
				status.replace(fd[2], fd[2] + fd[1], payload.substring(fd[0], fd[0] + fd[1]));
			}
		}
	}

	// "CN." + items 3 + "." + form + "." + name bytes 2 + "." + name, padded to 64; form '0'
	// past the last file.
	private String nameFrame(int file) {
		String f;
		if (file >= 1 && file <= names.length) {
			String name = names[file - 1];
			f = "CN." + String.format("%03d", counts[file - 1]) + ".1."
				+ String.format("%02d", name.length()) + "." + name;
		} else {
			f = "CN.000.0.00.";
		}
		return String.format("%-64s", f);
	}

	public static void main(String[] args) throws Exception {
		ControllerStub c = new ControllerStub(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
				Arrays.copyOfRange(args, 2, args.length));
		c.start();
		System.out.println("controller stand-in: tcp port " + c.tcpPort() + ", udp port " + c.udpPort());
		Thread.currentThread().join();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}
}
