package com.rensario.RensaRio;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.rensario.RensaRio.permission.C2D_MESSAGE";
	}
}
