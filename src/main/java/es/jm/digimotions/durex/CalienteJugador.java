/*
 * Holds one player's setup and play state and is Serializable so it can travel in an Intent
 * bundle. The tables lamidos, besos and caricias record which point tags were assigned each kind,
 * while the three tocado tables record which tags were later touched with each kind. Every table
 * works as a set: only the presence of a key matters and every stored value is true. MAX_PUNTOS
 * caps both the total across the three assignment tables and nivel.
 */
package es.jm.digimotions.durex;

import java.io.Serializable;
import java.util.Hashtable;

public class CalienteJugador implements Serializable {


	/**
	 * A fixed UID keeps the serialized form readable across builds of the class.
	 */
	private static final long serialVersionUID = 2980334082603867799L;
	final private static int MAX_PUNTOS = 6;
	private char sexo;
	private int nrojugador;
	private Hashtable<Integer,Boolean> lamidos;
	private Hashtable<Integer,Boolean> besos;
	private Hashtable<Integer,Boolean> caricias;
	private Hashtable<Integer,Boolean> tocadoLengua;
	private Hashtable<Integer,Boolean> tocadoLabios;
	private Hashtable<Integer,Boolean> tocadoManos;
	private int nivel;
	
	public CalienteJugador(){
		// 6 is only the initial capacity; the tables grow if more keys are added.
		lamidos = new Hashtable<Integer, Boolean>(MAX_PUNTOS);
		besos = new Hashtable<Integer, Boolean>(MAX_PUNTOS);
		caricias = new Hashtable<Integer, Boolean>(MAX_PUNTOS);
		tocadoLengua = new Hashtable<Integer, Boolean>(MAX_PUNTOS);
		tocadoLabios = new Hashtable<Integer, Boolean>(MAX_PUNTOS);
		tocadoManos = new Hashtable<Integer, Boolean>(MAX_PUNTOS);
		
		nivel = 0;
	}
	
	public CalienteJugador(char sexo){
		this();
		this.sexo = sexo;
	}
	
	public void puntuarLamer(Integer tag){
		// Once 6 assignments exist across all kinds, further puntuar calls do nothing; putting an
		// existing tag again leaves the count unchanged.
		if (puntosAsignados() < MAX_PUNTOS){
			lamidos.put(tag, true);
		}
	}
	public void puntuarBesar(Integer tag){
		if (puntosAsignados() < MAX_PUNTOS){
			besos.put(tag, true);
		}
	}
	public void puntuarCaricias(Integer tag){
		if (puntosAsignados() < MAX_PUNTOS){
			caricias.put(tag, true);
		}
	}
	
	public boolean tieneBeso(Integer tag){
		// Hashtable rejects a null key, so a null tag throws NullPointerException here and in the
		// other lookups.
		return (besos.get(tag) != null);
	}
	
	public boolean tieneCaricia(Integer tag){
		return (caricias.get(tag) != null);
	}
	
	public boolean tieneLamido(Integer tag){
		return (lamidos.get(tag) != null);
	}
	
	/**
	 * The tocar tables have no cap, unlike the assignment tables.
	 */
	public void tocarConLabio(Integer tag){
		tocadoLabios.put(tag, true);
	}
	
	public void tocarConLengua(Integer tag){
		tocadoLengua.put(tag, true);
	}
	
	public void tocarConManos(Integer tag){
		tocadoManos.put(tag, true);
	}
	
	public boolean tocadoConLabio(Integer tag){
		return (tocadoLabios.get(tag) != null);
	}
	
	public boolean tocadoConMano(Integer tag){
		return (tocadoManos.get(tag) != null);
	}
	
	public boolean tocadoConLengua(Integer tag){
		return (tocadoLengua.get(tag) != null);
	}
	
	public boolean  tocado(Integer tag){
		return tocadoConLengua(tag) || tocadoConMano(tag) || tocadoConLabio(tag);
		
	}
	
	public void incrementarNivel(){
		// nivel starts at 0 and stops at 6.
		if (nivel < MAX_PUNTOS)
			nivel++;
	}
	
	public int getNivel(){
		return nivel;
	}
		
	public int puntosAsignados(){
		return (this.getCaricias() + this.getBesos() + this.getLamidos());
	}
	
	public char getSexo(){
		return this.sexo;
	}
	
	public int getCaricias(){
		// Every key maps to one value, so this equals the number of distinct tags stored.
		return caricias.values().size();
	}
	
	public int getBesos(){
		return besos.values().size();
	}
	
	public int getLamidos(){
		return lamidos.values().size();
	}
	
	public void setSexo(char s){
		this.sexo = s;
	}
	
	public void setNroJugador(int num){
		this.nrojugador = num;
	}
	
	public int getNroJugador(){
		return this.nrojugador;
	}
	
	public boolean todosAsignados(){
		// The puntuar guards stop adding at 6, so the total never passes MAX_PUNTOS and equality
		// marks completion.
		return (puntosAsignados() == MAX_PUNTOS);
	}
	
}
