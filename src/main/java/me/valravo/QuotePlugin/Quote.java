/*
 * Holds one stored quote (its numeric ID, who added it, its author and its text) and renders it as
 * a single chat line.
 */
package me.valravo.QuotePlugin;

import java.io.Serializable;

public class Quote  implements Serializable {
	private static final long serialVersionUID = 818489735759025468L;
	private int id;
	private String sender;
	private String author;
	private String quote;
	
	public Quote(int id, String sender, String author, String quote){
		this.id = id;
		this.sender = sender;
		this.author = author;
		this.quote = quote;
	}
	
	public String getSender(){
		return sender;
	}
	
	public String getAuthor(){
		return author;
	}
	
	public String getQuote(){
		return quote;
	}
	
	public void setSender(String sender){
		this.sender = sender;
	}
	
	public void setQuote(String quote){
		this.quote = quote;
	}	
	public int getId(){
		return id;
	}
	
	/**
	 * Builds the chat line with no space before the text and leaves out the sender: ID 3, author
	 * Bob and text hi give "[Q#3][Bob]hi".
	 */
	public String toString(){
		StringBuilder rtnString = new StringBuilder();
		rtnString.append("[Q#");
		rtnString.append(id);
		rtnString.append("][");
		rtnString.append(author);
		rtnString.append("]");
		rtnString.append(quote);
		return rtnString.toString();
	}
}
