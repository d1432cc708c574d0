/*
 * Exchanges short text commands and fixed-length replies with a remote unit over TCP, over UDP
 * through the main activity's send_buff/recv_buff, or by SMS with replies read back from the
 * inbox. defineCode.SOCKET_CONTROL_FLAG chooses between SMS (MSG_CONNECT) and network
 * (INTERNET_CONNECT) handling, and udp_connect chooses UDP or TCP inside network mode. A connect
 * overload opens the link and runs the CMD_REQUEST handshake through send_recv_for_refresh,
 * switching to network mode when it succeeds. refresh, save and get_item_name then send a command
 * and wait for the answer, taking socketlock for the network exchange. In SMS mode the
 * refresh_action, save_action and getname_action flags tell recv_msg where an inbox reply belongs,
 * and results come back through shared defineCode fields such as CMD_RESPONSE_TMP, RESULT_FLAG,
 * REFRESH_FLAG and GET_NAME_RES.
 */
package com.brivarel.unit;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.gsm.SmsManager;
import android.util.Log;

import com.brivarel.define.defineCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SocketClass {
	/**
	 * TCP connection; null means not connected, which the network-mode callers treat as failure
	 * unless udp_connect is set.
	 */
	public Socket socket = null;
	public OutputStream outputStream = null;
	public InputStream inputStream = null;
	public String mDomain = "";
	/**
	 * Kept with mDomain so an idle connection can be reopened to the same endpoint.
	 */
	public int mPort = 8000;
	/**
	 * Serializes request/reply exchanges so one caller cannot read another's reply; reentrant
	 * because a reconnect inside a locked exchange runs the handshake, which locks again.
	 */
	public Lock socketlock = null;
	/**
	 * Seconds since the epoch of the last exchange or connect; a gap of more than 60 against the
	 * current time triggers a reconnect before the next TCP exchange.
	 */
	public long oldtime = 0;

	/**
	 * When true, all traffic goes through globalMainActivity's send_buff/recv_buff and socket is
	 * not used.
	 */
	public boolean udp_connect = false;
	/**
	 * Number of read attempts per receive; with 2, a reply must arrive within two reads.
	 */
	public int retry_cnt = 2;

	public void socket_init() {
	}

	public SocketClass() {
		socketlock = new ReentrantLock();
	}

	public void close_socket() {
		try {
			if (socket != null)
				socket.close();
			socket = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one request and waits for its reply; returns 0 only for a valid status reply beginning
	 * with "CS", otherwise 1000, with the reply text left in CMD_RESPONSE_TMP whenever a matching
	 * reply came back.
	 */
	public int send_recv_for_refresh(String CMD_REQUEST) {
		int ret = 1000;
		int cnt = 0;
		String recv_str = "";
		int len;
		if (socket == null) {
			if (!udp_connect) {
				Log.e("error", "socket is not connect!");
				return ret;
			}
		}
		try {
			int sleeptime = 0;
			socketlock.lock();
			// reconnect, and wait for it, when the TCP connection has been idle for over a minute
			if ((System.currentTimeMillis() / 1000 - oldtime) > 60
					&& udp_connect == false) {
				close_socket();
				// This reconnect runs the handshake through this method again on the same thread,
				// which the reentrant lock allows.
				connect(mDomain, mPort, 1);
			} else {
				oldtime = System.currentTimeMillis() / 1000;
			}
			byte bytedata[] = new byte[2048];
			if (udp_connect == false) {
				outputStream = socket.getOutputStream();
				inputStream = socket.getInputStream();
				outputStream.write(CMD_REQUEST.getBytes(), 0, CMD_REQUEST.getBytes().length);
				outputStream.flush();
			} else {
				defineCode.globalMainActivity.send_buff(CMD_REQUEST.getBytes(),
						CMD_REQUEST.getBytes().length);
				Log.e("SocketClass", "UdpSend=>" + CMD_REQUEST);
			}

			do {
				if (udp_connect == false) {
					sleeptime = 0;
					// Polls up to about 100 times at 2 ms, roughly 200 ms, then reads anyway; the
					// read can still block up to the 3000 ms socket timeout.
					while (inputStream.available() == 0) {
						sleeptime++;
						try {
							Thread.sleep(2);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (sleeptime > 100) {
							break;
						}
					}
					len = inputStream.read(bytedata);
				} else {
					len = defineCode.globalMainActivity.recv_buff(bytedata,
							1024);
				}
				if (len > 0) {
					recv_str = new String(bytedata, 0, len);
					// A reply belongs to this request when its first three characters match the
					// request's; anything else counts as one spent attempt.
					if (recv_str.subSequence(0, 3).equals(
							CMD_REQUEST.subSequence(0, 3))) {
						break;
					}
				} else {
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				cnt++;
			} while (cnt < retry_cnt);
			// cnt stays below retry_cnt only when the loop left through the break, so this means a
			// matching reply was found.
			if (cnt < retry_cnt) {
				Log.e("SocketClass", "socket rc: " + recv_str);
				ret = 1000;
				// Both frame sizes are cut to the same text length: 64 - 4 = 60 and 68 - 8 = 60,
				// while a 60-byte reply is kept whole.
				if (len == 64) {
					recv_str = recv_str.substring(0, recv_str.length() - 4);
				} else if (len == 68) {
					recv_str = recv_str.substring(0, recv_str.length() - 8);
				}
				try {
					// The last three characters must parse as an integer, otherwise they are
					// replaced by "000", so "...12x" becomes "...000".
					Integer.parseInt(recv_str
							.substring(recv_str.length() - 3));
				} catch (Throwable e) {
					recv_str = recv_str.substring(0, recv_str.length() - 3)
							+ "000";
				}
				Log.e("socket send_recv", "len:" + len + "," + recv_str);
				defineCode.CMD_RESPONSE_TMP = recv_str;
				if ((len == 64 || len == 68 || len == 60)
						&& recv_str.length() == defineCode.RESPONSE_LEN
						&& (recv_str.indexOf("CS") == 0)) {
					ret = 0;
				}
			}
			socketlock.unlock();

		} catch (Throwable e) {
			// Any failure, including a socket timeout, ends here with ret still 1000; the lock is
			// released here because the normal unlock above was skipped.
			Log.e("socket send_recv", e.toString());
			socketlock.unlock();
		}
		return ret;
	}

	/**
	 * Discards one pending read of up to 1024 bytes so stale data is not taken as the next reply;
	 * in TCP mode it reads only if bytes are already available.
	 */
	public void ClearSocketBuf() {
		try {
			if (udp_connect == false)
				inputStream = socket.getInputStream();
			byte bytedata[] = new byte[1024];
			if (udp_connect == false) {
				if (inputStream.available() > 0)
					inputStream.read(bytedata);
			} else
				defineCode.globalMainActivity.recv_buff(bytedata, 1024);
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e("socket recv", e.toString());
		}
	}

	/**
	 * Reads a name reply of exactly 64 or 68 bytes; the len argument is overwritten by the read.
	 */
	public String recv_get_name(int len) {
		String tmp_str = "";
		try {
			if (udp_connect == false)
				inputStream = socket.getInputStream();
			byte bytedata[] = new byte[1024];
			int cnt = 0;
			byte nameBytes[] = new byte[1024];
			do {
				if (udp_connect == false) {
					int sleeptime = 0;
					while (inputStream.available() == 0) {
						sleeptime++;
						Thread.sleep(2);
						if (sleeptime > 100) {
							break;
						}
					}
					if (inputStream.available() > 0)
						len = inputStream.read(bytedata);
				} else
					len = defineCode.globalMainActivity.recv_buff(bytedata,
							1024);
				if (len == 64 || len == 68) {
					tmp_str = new String(bytedata, 0, len);
					Log.e("socket recv", "recv len:" + len + ", str len:"
							+ tmp_str.length() + "," + tmp_str);
					break;
				}
				cnt++;
			} while (cnt < retry_cnt);
			// Character 7 selects the format: "2" means bytes 12 to 63 hold a 52-byte UTF-16 name,
			// "0" means no name. With no reply, tmp_str is empty, the substring throws, and the
			// catch returns "".
			if (tmp_str.substring(7, 8).equals("2")) {
				System.arraycopy(bytedata, 12, nameBytes, 0, 52);
				tmp_str = tmp_str.substring(0, 12) + byte2unicode(nameBytes);
			} else if (tmp_str.substring(7, 8).equals("0")) {
				tmp_str = "";
			}

		} catch (Throwable e) {
			tmp_str = "";
			e.printStackTrace();
			Log.e("socket recv", e.toString());
		}
		return tmp_str;
	}

	/**
	 * Swaps every byte pair of intByte in place, so the caller's array is changed, then decodes
	 * the first 52 bytes as 26 UTF-16 characters; intByte must hold at least 52 bytes.
	 */
	public static String byte2unicode(byte[] intByte) {
		byte temp;
		// Bytes arriving low byte first are put high byte first: {0x41, 0x00} becomes {0x00,
		// 0x41}, which decodes to "A".
		for (int i = 0; i < intByte.length; i += 2) {
			temp = intByte[i];
			intByte[i] = intByte[i + 1];
			intByte[i + 1] = temp;
		}
		String str = "";
		try {
			str = new String(intByte, 0, 52, "Unicode");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Writes the command without waiting for any answer; a failure is only logged, so callers see
	 * it only as a missing reply in the following receive.
	 */
	public void send(String CMD_REQUEST_INFO) {
		Log.e("socket send", CMD_REQUEST_INFO);
		try {
			if (udp_connect == false) {
				outputStream = socket.getOutputStream();
				outputStream.write(CMD_REQUEST_INFO.getBytes(), 0,
						CMD_REQUEST_INFO.getBytes().length);
			} else {
				defineCode.globalMainActivity.send_buff(
						CMD_REQUEST_INFO.getBytes(),
						CMD_REQUEST_INFO.getBytes().length);
			}
		} catch (Throwable e) {
			Log.e("socket send", e.toString());
		}
	}

	/**
	 * Returns the first read longer than 8 bytes that contains "ZB"; if none does, it returns the
	 * last such read, or "" when nothing longer than 8 bytes came in.
	 */
	public String wait_for_net_data() {
		String msginfo = "";
		try {
			if (udp_connect == false)
				inputStream = socket.getInputStream();
			byte bytedata[] = new byte[2048];
			int len = 0;
			int cnt = 0;
			do {
				if (udp_connect == false) {
					int sleeptime = 0;
					while (inputStream.available() == 0) {
						sleeptime++;
						Thread.sleep(2);
						if (sleeptime > 100) {
							break;
						}
					}
					if (inputStream.available() > 0)
						len = inputStream.read(bytedata);
				} else {
					len = defineCode.globalMainActivity.recv_buff(bytedata,
							1024);
				}
				if (len > 8) {
					msginfo = new String(bytedata, 0, len);
					if (msginfo.indexOf("ZB") >= 0) {
						return msginfo;
					}
				}
				cnt++;
			} while (cnt < retry_cnt);
			return msginfo;
		} catch (Exception e) {
			Log.e("SocketClass", "wait_for_net_data ERROR:" + e.getMessage());
		}
		return msginfo;
	}

	/**
	 * Reads until a reply matches cmd, then normalizes a "CS" status reply to RESPONSE_LEN
	 * characters; returns "" for a status reply of the wrong length or on failure. Errors inside
	 * one read are ignored and count as a spent attempt.
	 */
	public String recv(int len, String cmd, int cmdlen) {
		String tmp_str = "";
		try {
			if (udp_connect == false)
				inputStream = socket.getInputStream();
			byte bytedata[] = new byte[2048];
			int reallen = 0;
			int cnt = 0;
			do {
				try {
					if (udp_connect == false) {
						int sleeptime = 0;
						while (inputStream.available() == 0) {
							sleeptime++;
							Thread.sleep(2);
							if (sleeptime > 100) {
								break;
							}
						}
						if (inputStream.available() > 0)
							reallen = inputStream.read(bytedata);
					} else
						reallen = defineCode.globalMainActivity.recv_buff(bytedata,
								1024);
				} catch (Exception e) {
				}
				// First rule: a 64- or 68-byte frame whose first cmdlen characters equal cmd.
				if (reallen == 64 || reallen == 68) {
					tmp_str = new String(bytedata, 0, reallen);
					if (tmp_str.subSequence(0, cmdlen).equals(cmd))
						break;
				}
				// Second rule: any read longer than 8 bytes that contains cmd and has "MRKJ"
				// somewhere after its first character.
				if (reallen > 8) {
					tmp_str = new String(bytedata, 0, reallen);
					if (tmp_str.indexOf(cmd) >= 0
							&& tmp_str.indexOf("MRKJ") > 0)
						break;
				}
				cnt++;
			} while (cnt < retry_cnt);
			if (tmp_str.indexOf("CS") == 0) {
				// Only a 64-byte frame loses 4 characters; every other length loses 8, so a
				// 68-byte frame also ends at 60.
				if (reallen == 64)
					tmp_str = tmp_str.substring(0, tmp_str.length() - 4);
				else
					tmp_str = tmp_str.substring(0, tmp_str.length() - 8);
				try {
					Integer.parseInt(tmp_str.substring(tmp_str
							.length() - 3));
				} catch (Throwable e) {
					tmp_str = tmp_str.substring(0, tmp_str.length() - 3)
							+ "000";
				}
				if (tmp_str.length() != defineCode.RESPONSE_LEN)
					tmp_str = "";
			}
			Log.e("socket recv", tmp_str);
		} catch (Throwable e) {
			tmp_str = "";
			Log.e("socket recv", e.toString());
		}
		return tmp_str;
	}

	/**
	 * Fetches an item name by SMS or over the network, depending on SOCKET_CONTROL_FLAG; returns
	 * "" when no reply came or no connection exists.
	 */
	public String get_item_name(String CMD_REQUEST_INFO) {
		String get_name_res = "";
		if (defineCode.SOCKET_CONTROL_FLAG == defineCode.MSG_CONNECT) {
			// Tells recv_msg that the next inbox reply is a name and goes into GET_NAME_RES;
			// wait_for_msg returns once that field is filled or its wait runs out.
			defineCode.getname_action = true;
			wait_for_msg(defineCode.tel_num, CMD_REQUEST_INFO, defineCode.MSG_WAIT_TIME);
			defineCode.getname_action = false;
			if (defineCode.GET_NAME_RES.length() > 0) {
				Log.e("get_item_name", defineCode.GET_NAME_RES);
				get_name_res = defineCode.GET_NAME_RES;
				// In SMS replies a "2" format carries the name as digit pairs from index 12, with
				// characters 9 and 10 giving the byte count.
				if (get_name_res.length() >= 12
						&& get_name_res.substring(7, 8).equals("2")) {
					// Each byte takes two digits: a count of "05" keeps characters 12 to 21, ten
					// digits giving five bytes; the end is clamped to the reply length and a
					// negative count gives no bytes.
					int charlen = Integer.parseInt(get_name_res.substring(9, 11));
					int end = Math.min(Math.max(charlen, 0) * 2 + 12,
							get_name_res.length());
					get_name_res = get_name_res.substring(0, 12)
							+ string2unicode(get_name_res.substring(12, end));
				}
				defineCode.GET_NAME_RES = "";
			}
		} else if (defineCode.SOCKET_CONTROL_FLAG == defineCode.INTERNET_CONNECT) {
			if (socket == null && udp_connect == false) {
				return get_name_res;
			}
			// The same idle check and lock as the other network exchanges, so send and
			// recv_get_name pair up without interleaving.
			socketlock.lock();
			if ((System.currentTimeMillis() / 1000 - oldtime) > 60
					&& udp_connect == false) {
				close_socket();
				connect(mDomain, mPort, 1);
			} else {
				oldtime = System.currentTimeMillis() / 1000;
			}
			send(CMD_REQUEST_INFO);
			get_name_res = recv_get_name(1024);
			socketlock.unlock();
		}
		return get_name_res;
	}

	/**
	 * Packs each pair of characters into one byte, first as the high nibble and second as the low,
	 * into a 64-byte array, then decodes that through byte2unicode. An odd trailing character is
	 * dropped, and bytes not filled stay zero and decode as NUL characters.
	 */
	public String string2unicode(String input) {
		byte[] strByte = input.getBytes();
		byte[] intByte = new byte[64];
		int j = 0;
		for (int i = 0; i + 1 < strByte.length && j < intByte.length; i += 2) {
			// For digit characters, "41" gives (4 << 4) | 1 = 0x41.
			intByte[j] = (byte) (((strByte[i] - '0') << 4) | (strByte[i + 1] - '0'));
			j++;
		}
		return byte2unicode(intByte);
	}

	/**
	 * Starts the SMS exchange on a background thread and returns at once; the result arrives only
	 * through the shared defineCode fields.
	 */
	public void connect(final String domain, final String cmd) {
		// a refresh's flag left set would end this wait before any reply is read
		defineCode.REFRESH_FLAG = false;
		new Thread() {
			public void run() {
				wait_for_msg(defineCode.tel_num, cmd, defineCode.MSG_WAIT_TIME);
			}
		}.start();
	}

	/**
	 * Opens TCP on a background thread and returns before the connection exists; success is
	 * visible only as SOCKET_CONTROL_FLAG becoming INTERNET_CONNECT.
	 */
	public void connect(final String domain, final int port) {
		udp_connect = false;
		if (socketlock == null)
			socketlock = new ReentrantLock();
		// Set before the handshake: with oldtime still 0, the idle check in send_recv_for_refresh
		// would see a gap of over 60 seconds and close and reopen the socket just opened.
		oldtime = System.currentTimeMillis() / 1000;
		new Thread() {
			public void run() {
				try {
					if (socket != null) {
						socket.close();
						socket = null;
					}
					socket = new Socket(domain, port);
					socket.setKeepAlive(true);
					// Makes reads give up after 3 seconds instead of blocking forever when the
					// unit stays silent.
					socket.setSoTimeout(3000);
					mDomain = domain;
					mPort = port;
					if (send_recv_for_refresh(defineCode.CMD_REQUEST) == 0) {
						defineCode.SOCKET_CONTROL_FLAG = defineCode.INTERNET_CONNECT;
					}
				} catch (Throwable e) {
					socket = null;
					Log.e("socket connect", e.toString());
				}
			}
		}.start();
	}

	/**
	 * Synchronous form used for reconnects; returns 0 after a good handshake, 1000 when the
	 * handshake fails, or -1 when the socket cannot be opened.
	 */
	public int connect(String domain, int port, int flag) {
		int ret = -1;
		udp_connect = false;
		if (socketlock == null)
			socketlock = new ReentrantLock();
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
			oldtime = System.currentTimeMillis() / 1000;
			socket = new Socket(domain, port);
			socket.setKeepAlive(true);
			socket.setSoTimeout(3000);
			mDomain = domain;
			mPort = port;
			ret = send_recv_for_refresh(defineCode.CMD_REQUEST);
			if (ret == 0) {
				defineCode.SOCKET_CONTROL_FLAG = defineCode.INTERNET_CONNECT;
			}
		} catch (Throwable e) {
			socket = null;
			Log.e("socket connect fail!", e.toString());
		}
		return ret;
	}

	/**
	 * Switches to UDP when flag is true, has the activity create its socket, and runs the
	 * handshake on a background thread.
	 */
	public void connect(boolean flag) {
		udp_connect = flag;
		defineCode.globalMainActivity.create_sock();
		new Thread() {
			public void run() {
				if (send_recv_for_refresh(defineCode.CMD_REQUEST) == 0) {
					defineCode.SOCKET_CONTROL_FLAG = defineCode.INTERNET_CONNECT;
				}
			}
		}.start();
	}

	/**
	 * Requests a status reply; returns 0 on success and 1000 otherwise, with the reply text in
	 * CMD_RESPONSE_TMP.
	 */
	public int refresh() {
		int ret = 1000;
		// refresh_action tells recv_msg that an SMS reply is a refresh reply, and clearing
		// REFRESH_FLAG keeps wait_for_msg from stopping before it arrives.
		defineCode.refresh_action = true;
		defineCode.REFRESH_FLAG = false;
		if (defineCode.SOCKET_CONTROL_FLAG == defineCode.MSG_CONNECT) {
			wait_for_msg(defineCode.tel_num, defineCode.CMD_REQUEST, defineCode.MSG_WAIT_TIME);
			defineCode.refresh_action = false;
			if (defineCode.REFRESH_FLAG)
				ret = 0;
		} else if (defineCode.SOCKET_CONTROL_FLAG == defineCode.INTERNET_CONNECT) {
			// refresh_action is cleared on every path out, so a later unsolicited SMS is not taken
			// as this refresh's reply.
			if (socket == null && udp_connect == false) {
				defineCode.refresh_action = false;
				return ret;
			}
			ret = send_recv_for_refresh(defineCode.CMD_REQUEST);
			if (ret == 0) {
				defineCode.REFRESH_FLAG = true;
				defineCode.refresh_action = false;
			}
			defineCode.refresh_action = false;
			if (defineCode.REFRESH_FLAG)
				ret = 0;
		}
		return ret;
	}

	/**
	 * Sends a save command and reports 4 when it is confirmed and verify_data contains "ZB.1.", 0
	 * for other confirmations, and 1000 when unconfirmed.
	 */
	public int save(String cmd, int time) {
		int tmpflag = 0;
		int ret = 1000;
		// TEST_PLAY_WAIT marks the save as already confirmed and skips the receive. Otherwise cmd
		// minus its last 5 characters becomes the text the reply is checked against.
		if (time != defineCode.TEST_PLAY_WAIT) {
			defineCode.verify_data = cmd.substring(0, cmd.length() - 5);
			defineCode.save_action = true;
			defineCode.REFRESH_FLAG = false;
			// an earlier save's confirmation must not stand for this one
			defineCode.RESULT_FLAG = false;
		} else {
			defineCode.REFRESH_FLAG = true;
			defineCode.save_action = false;
			defineCode.RESULT_FLAG = true;
		}
		if (defineCode.SOCKET_CONTROL_FLAG == defineCode.MSG_CONNECT) {
			wait_for_msg(defineCode.tel_num, cmd, defineCode.MSG_WAIT_TIME);
			// In SMS mode a verify_data with "ZB." after its first character also returns 0
			// without a confirmation; with TEST_PLAY_WAIT, REFRESH_FLAG is already true, so
			// wait_for_msg returns right after sending.
			if (defineCode.RESULT_FLAG
					&& defineCode.verify_data.indexOf("ZB.1.") >= 0)
				ret = 4;
			else if (defineCode.verify_data.indexOf("ZB.") > 0)
				ret = tmpflag;
			else if (defineCode.RESULT_FLAG)
				ret = tmpflag;
			else if (time == defineCode.TEST_PLAY_WAIT)
				ret = tmpflag;
		} else if (defineCode.SOCKET_CONTROL_FLAG == defineCode.INTERNET_CONNECT) {
			if (socket == null && udp_connect == false) {
				return ret;
			}
			// held as refresh holds it, so neither reads the other's reply
			socketlock.lock();
			if ((System.currentTimeMillis() / 1000 - oldtime) > 60
					&& udp_connect == false) {
				close_socket();
				connect(mDomain, mPort, 1);
			} else {
				oldtime = System.currentTimeMillis() / 1000;
			}
			send(cmd);
			String recv_str;
			// Only an unconfirmed, non-test save waits for a reply.
			if (defineCode.RESULT_FLAG == false && time != defineCode.TEST_PLAY_WAIT) {
				try {
					// "PL" commands answer with a "CS" status reply, which becomes
					// CMD_RESPONSE_TMP; other commands are matched on their own first two
					// characters.
					if (defineCode.verify_data.indexOf("PL") == 0) {
						recv_str = recv(1024, "CS", 2);
					} else {
						recv_str = recv(1024, cmd.substring(0, 2), cmd.substring(0, 2).length());
					}
					// A full-length reply confirms the save when verify_data equals its first 55
					// or first 32 characters.
					if (recv_str.length() >= defineCode.RESPONSE_LEN) {
						if (defineCode.verify_data.indexOf("PL") == 0) {
							defineCode.save_action = false;
							defineCode.RESULT_FLAG = true;
							defineCode.CMD_RESPONSE_TMP = recv_str;
						} else if (defineCode.verify_data.equals(recv_str
								.subSequence(0, 55))
								|| defineCode.verify_data.equals(recv_str
										.subSequence(0, 32))) {
							defineCode.save_action = false;
							defineCode.RESULT_FLAG = true;
						} else
							defineCode.RESULT_FLAG = false;
						defineCode.save_action = false;
						// A reply carrying the command's prefix and "MRKJ" also counts as
						// confirmation.
						if (recv_str.indexOf(cmd.substring(0, 2)) >= 0
								&& recv_str.indexOf("MRKJ") > 0) {
							defineCode.save_action = false;
							defineCode.RESULT_FLAG = true;
							// These early returns skip the unlock at the end, so the lock is
							// released here first.
							socketlock.unlock();
							if (defineCode.RESULT_FLAG
									&& defineCode.verify_data
											.indexOf("ZB.1.") >= 0)
								return 4;
							else
								return tmpflag;
						}
					} else if (recv_str.indexOf(cmd.substring(0, 2)) >= 0
							&& recv_str.indexOf("MRKJ") > 0) {
						defineCode.save_action = false;
						socketlock.unlock();
						if (defineCode.RESULT_FLAG
								&& defineCode.verify_data.indexOf("ZB.1.") >= 0)
							return 4;
						else
							return tmpflag;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			socketlock.unlock();
			defineCode.save_action = false;
			if (defineCode.RESULT_FLAG)
				ret = tmpflag;
			else if (time == defineCode.TEST_PLAY_WAIT)
				ret = tmpflag;
		}
		return ret;
	}

	/**
	 * Sends cmd by SMS and then waits up to count seconds for a reply; cmd needs at least three
	 * characters for the prefix check.
	 */
	public void wait_for_msg(String send_phone_number, String cmd, int count) {
		int tmpcount = 0;
		SmsManager smsManager = SmsManager.getDefault();
		// divideMessage splits a long command into parts that each fit one SMS, and each part is
		// sent separately.
		List<String> divideContents = smsManager.divideMessage(cmd);
		for (String text1 : divideContents) {
			Log.e("send", send_phone_number + ":" + cmd);
			smsManager.sendTextMessage(send_phone_number, null, text1, null, null);
		}
		String tmpstr = cmd.substring(0, 3);
		// these commands expect no reply
		if (tmpstr.equals("SW.") || tmpstr.equals("TS.") || tmpstr.equals("TW.")) {
			return;
		}
		// Name requests stop once GET_NAME_RES is filled; all other commands stop once
		// REFRESH_FLAG is set, possibly by another thread.
		if (tmpstr.equals("CN.")) {
			while (tmpcount < count) {
				try {
					if (defineCode.GET_NAME_RES.length() != 0) {
						return;
					}
					tmpcount++;
					Thread.sleep(1000);
					if (recv_msg(send_phone_number))
						return;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return;
		}
		// Each pass sleeps one second and then checks the inbox, so a reply is found between one
		// and count seconds after sending.
		while (tmpcount < count) {
			try {
				if (defineCode.REFRESH_FLAG) {
					return;
				}
				tmpcount++;
				Thread.sleep(1000);
				if (recv_msg(send_phone_number))
					return;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when the inbox holds any message from the number, with "+86" prefixed, dated at
	 * most 5000 ms ago, and routes its text according to whichever action flag is set.
	 */
	public boolean recv_msg(String send_phone_number) {
		boolean rc = false;
		String SMS_URI = "content://sms/inbox";
		String body = null;
		String columns[] = { "thread_id", "address", "body", "date" };
		String selection = " address=? and date>=?";
		String selectionArgs[] = {
				"+86" + send_phone_number,
				Long.toString(System.currentTimeMillis() - (1000 * 5)) };
		ContentResolver cr = defineCode.globalMainActivity
				.getContentResolver();
		Cursor cur = cr.query(Uri.parse(SMS_URI), columns, selection,
				selectionArgs, "date desc");
		String SMS_body = "";
		// All matching messages are joined newest first into one body, so two replies within the
		// window are concatenated.
		if (cur.moveToFirst()) {
			do {
				int col = cur.getColumnIndex("thread_id");
				String number[] = { "" + cur.getString(col) };
				col = cur.getColumnIndex("body"); // get sms content
				SMS_body += cur.getString(col);
			} while (cur.moveToNext());
			cur.close();
			body = SMS_body;
			Log.e("recv sms", "length:" + body.length() + "." + body);
			rc = true;
			// Checked in order: a pending save wins over a refresh, which wins over a name
			// request.
			if (defineCode.save_action) {
				if (defineCode.verify_data.indexOf("PL") >= 0) {
					defineCode.RESULT_FLAG = true;
					defineCode.CMD_RESPONSE_TMP = body;
				} else if (defineCode.verify_data.equals(body)) {
					defineCode.RESULT_FLAG = true;
				} else if (body.indexOf(defineCode.verify_data) >= 0) {
					defineCode.RESULT_FLAG = true;
				} else
					defineCode.RESULT_FLAG = false;
				defineCode.save_action = false;
			} else if (defineCode.refresh_action) {
				defineCode.REFRESH_FLAG = true;
				defineCode.refresh_action = false;
				// A 57-character reply is padded to 60 with "000", the same filler used for
				// non-numeric endings on the network path, and is stored only if it then matches
				// RESPONSE_LEN.
				if (body.length() == 57)
					body += "000";
				if (body.length() == defineCode.RESPONSE_LEN) {
					defineCode.CMD_RESPONSE_TMP = body;
				}
			} else if (defineCode.getname_action) {
				defineCode.GET_NAME_RES = body;
				defineCode.getname_action = false;
			} else {
				if (body.length() == 57)
					body += "000";
				if (body.length() == defineCode.RESPONSE_LEN) {
					defineCode.CMD_RESPONSE_TMP = body;
				}
				// A message that no action is waiting for is treated as unsolicited status and
				// puts the class into SMS mode.
				defineCode.SOCKET_CONTROL_FLAG = defineCode.MSG_CONNECT;
			}
		} else {
			cur.close();
		}
		return rc;
	}
}
