/*
 * Plain mutable holder for a customer's contact record. Every field is a String, including the id,
 * CPF and CEP, so any formatting or validation is left to the code that fills or reads it.
 */
package br.com.cyralin.srocorreios.modelo;

/**
 * The user's contact data, stored by ObjetosDAO in table CLIENTE.
 */
public class Cliente {

	/**
	 * The id is text as well, so it is compared with equals, not numerically.
	 */
	private String id;
	private String nome;
	/**
	 * Held as strings, so CPF and CEP keep any leading zeros and any punctuation exactly as set.
	 */
	private String cpf;
	private String cep;
	private String email;
	private String endereco;
	private String complemento;
	private String bairro;
	private String cidade;
	private String uf;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getCpf() {
		return cpf;
	}
	public void setCpf(String cpf) {
		this.cpf = cpf;
	}
	public String getCep() {
		return cep;
	}
	public void setCep(String cep) {
		this.cep = cep;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getEndereco() {
		return endereco;
	}
	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}
	public String getComplemento() {
		return complemento;
	}
	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}
	public String getBairro() {
		return bairro;
	}
	public void setBairro(String bairro) {
		this.bairro = bairro;
	}
	public String getCidade() {
		return cidade;
	}
	public void setCidade(String cidade) {
		this.cidade = cidade;
	}
	public String getUf() {
		return uf;
	}
	public void setUf(String uf) {
		this.uf = uf;
	}
}
