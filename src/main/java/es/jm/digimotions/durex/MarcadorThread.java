/*
 * Animates a six-digit counter from a background thread. run posts about fifty rising values 20 ms
 * apart and then the exact total. Each value is split into digits and sent to the Handler, so any
 * drawing happens on the Handler's own thread.
 */
package es.jm.digimotions.durex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Runs the six-cell counter from 0 up to the total: every step sends the Handler a message whose
 * data holds d0..d5, the digits of the value shown (d0 the leftmost), and the last one is the total.
 */
public class MarcadorThread extends Thread {

	private static final int PASOS = 50;
	private static final int ESPERA = 20;

	private Handler mHandler;
	private int mTotal;

	public MarcadorThread(Handler h, int total) {
		mHandler = h;
		mTotal = total;
	}

	@Override
	public void run() {
		// The step is a fiftieth of the total and at least 1. A total of 1234 steps by 24, so the
		// counter shows 0, 24, 48 … 1224 and then 1234; a total of 0 skips the loop and sends only
		// 0.
		int incremento = Math.max(1, mTotal / PASOS);
		int valor = 0;
		while (valor < mTotal) {
			enviaDigitos(valor);
			valor += incremento;
			try {
				Thread.sleep(ESPERA);
			} catch (InterruptedException e) {
				// An interrupt ends the climb early, but the final total is still sent after the
				// loop.
				break;
			}
		}
		enviaDigitos(mTotal);
	}

	private void enviaDigitos(int valor) {
		Message m = mHandler.obtainMessage();
		Bundle b = new Bundle();
		int n;
		// Digits are taken from the right: 1234 gives d5=4, d4=3, d3=2, d2=1 and d1=d0=0. Digits
		// beyond the sixth are dropped.
		for (n = 5; n >= 0; n--) {
			b.putInt("d" + n, valor % 10);
			valor = valor / 10;
		}
		m.setData(b);
		mHandler.sendMessage(m);
	}
}
