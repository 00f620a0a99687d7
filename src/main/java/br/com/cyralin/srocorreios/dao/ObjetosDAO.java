/*
 * Keeps parcel-tracking data in a local SQLite database with three tables: TAB_OBJETOS holds one
 * row per tracked item code, EVENT_TODOS caches response text per item code, and CLIENTE holds a
 * single client record. The framework runs criarTabelas from both onCreate and onUpgrade, and it
 * is written so it can be rerun: tables use CREATE IF NOT EXISTS, and failing ALTERs are caught.
 * Every public method opens its own database handle, runs its statements and closes the handle
 * before returning, so no call order is needed beyond constructing the helper with a Context.
 * Results come back either as Encomendas/Cliente objects or as item codes joined by '#'.
 */
package br.com.cyralin.srocorreios.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.cyralin.srocorreios.modelo.Cliente;
import br.com.cyralin.srocorreios.modelo.Encomendas;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ObjetosDAO extends SQLiteOpenHelper {

	private static final String DATABASE = "dbSRO";
	/**
	 * Raising this number makes the framework call onUpgrade on existing installs, which reruns
	 * criarTabelas.
	 */
	private static final int VERSAO = 4;
	private final String TABELA = "TAB_OBJETOS";
	
	public ObjetosDAO(Context context){
        super(context, DATABASE, null, VERSAO);
    }
	
	@Override
    public void onCreate(SQLiteDatabase db) {
		criarTabelas(db);
    }
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		criarTabelas(db);
    }
	
	
    private void criarTabelas(SQLiteDatabase db){
    	
    	
    	// The column order matters: getListaPostagem and buscaEncomenda read SELECT * results by
    	// position 0 to 7 in exactly this order.
    	String sql = "CREATE TABLE IF NOT EXISTS " + TABELA + "(" +
				"id INTEGER PRIMARY KEY, " +
				"itemcode TEXT UNIQUE NOT NULL," +
				"apelido TEXT, " +
				"cep_destino TEXT, " +
				"prazo TEXT, " +
				"ultimo_status TEXT, " +
				"situacao TEXT, " +
				"notificado TEXT" +
				");";
    	
        db.execSQL(sql);
        
      //criando tabelas para esta nova versão 
  		StringBuilder criaTabela = new StringBuilder();
  		criaTabela.append("CREATE TABLE IF NOT EXISTS EVENT( ");
  		criaTabela.append("EVT_ITEMCODE VARCHAR(13),");
  		criaTabela.append("EVT_CREATETIME DATETIME(14),");
  		criaTabela.append("EVT_CODE VARCHAR(3),");
  		criaTabela.append("EVT_ZIPCODEDESTINATION VARCHAR(8),");
  		criaTabela.append("EVT_ZIPCODESENDER VARCHAR(8),");
  		criaTabela.append("EVT_ALIAS VARCHAR(15),");
  		criaTabela.append("EVT_DEADLINE CHAR(3),");
  		criaTabela.append("EVT_RECORDID NUMBER(5),");
  		criaTabela.append("EVT_LASTDATE DATETIME);");
  		
  		// Each schema step has its own try/catch so a failure in one does not stop the later steps
  		// from running.
  		try{
  			db.execSQL(criaTabela.toString());
  			db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS  IN_EVTITEMCODE ON EVENT (EVT_ITEMCODE);");
  		}catch (Exception e){
  			
  		}
  		
  		
  		//caso seja uma atualização verifica se as colunas de
  		//situacao e notificacao existem existem
  		try{
  			// On a table created by the statement above the column already exists, so this ALTER
  			// throws and the error is ignored; it only takes effect on a table that lacks the
  			// column.
  			db.execSQL("ALTER TABLE "+TABELA+" ADD COLUMN situacao TEXT DEFAULT 'P';");
  		}catch (Exception e){
  			
  		}
  		
  		try{
  			db.execSQL("ALTER TABLE "+TABELA+" ADD COLUMN notificado TEXT DEFAULT 'N';");
  		}catch (Exception e){
  			
  		}
  		//se os valores estiverem null
  		try{
  			// Backfills nulls so that situacao filters and the ordering by notificado treat those
  			// rows as 'P' and 'N'.
  			db.execSQL("UPDATE "+TABELA+" SET situacao = 'P' WHERE situacao is null;");
  		}catch (Exception e){
  			
  		}
  		
  		try{
  			db.execSQL("UPDATE "+TABELA+" SET notificado = 'N' WHERE notificado is null;");
  		}catch (Exception e){
  			
  		}
  		
  		
  		
  		StringBuilder criaEVENT_TODOS = new StringBuilder();
  		criaEVENT_TODOS.append("CREATE TABLE IF NOT EXISTS EVENT_TODOS(");
  		criaEVENT_TODOS.append("EVT_ITEMCODE VARCHAR(13),");
  		criaEVENT_TODOS.append("EVT_HISTORICO TEXT,");
  		criaEVENT_TODOS.append("EVT_CEP_HISTORICO TEXT);");
  		
  		
  		
  		
  		try{
  			db.execSQL(criaEVENT_TODOS.toString());
  			// The unique index makes a second insert for the same item code throw, which is what
  			// sends insereTodos and insereUltimo into their UPDATE fallback.
  			db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS IN_EVENT_TODOS ON EVENT_TODOS (EVT_ITEMCODE);");
  		}catch (Exception e){
  			
  		}
  		
  		try{
  			// Adds the CEP column to an EVENT_TODOS table that was created without it; it throws
  			// harmlessly when the column is present.
  			db.execSQL("ALTER TABLE EVENT_TODOS ADD COLUMN EVT_CEP_HISTORICO TEXT;");
  		}catch (Exception e){
  			
  		}

  		
  		try{
	  		
  			// CLIENTE has no key or unique constraint; the methods below reach their single row
  			// through the fixed id value.
  			sql = "CREATE TABLE IF NOT EXISTS CLIENTE(id TEXT, nome TEXT,cpf TEXT, cep TEXT, email TEXT, endereco TEXT, complemento TEXT, bairro TEXT, cidade TEXT, uf TEXT);";
  	        db.execSQL(sql);
  			
  		}catch(Exception e){
  		}

  		
    }

    
  	/**
  	 * Counts by fetching every row and asking the cursor for its size; an empty table gives 0.
  	 */
  	public int getPostagemCount(){
  		String countQuery = "SELECT  * FROM " + TABELA;
          SQLiteDatabase db = this.getReadableDatabase();
          Cursor cursor = db.rawQuery(countQuery, null);
          int cnt = cursor.getCount();
          cursor.close();
          db.close();
          return cnt;
  	}
  	
  	
  	
  	/**
  	 * A 13-character argument filters by exact item code, and any other length, including an empty
  	 * string, returns every row. A null argument throws on length().
  	 */
  	public List<Encomendas> getListaPostagem( String encomendaPesquisar){
  		List<Encomendas> ltp = new ArrayList<Encomendas>();
  	    String countQuery = "SELECT  * FROM " + TABELA;
  	    String[] args = null;
  	    if(encomendaPesquisar.length() == 13){
  	    	countQuery = "SELECT  * FROM " + TABELA + " WHERE itemcode = ?";
  	    	args = new String[] {encomendaPesquisar};
  	    }
  	  StringBuilder query = new StringBuilder();
  	  query.append(countQuery);
  	  // notificado sorts ascending, so 'N' rows come before 'S'. ultimo_status then sorts newest
  	  // first, because its yyyy-MM-dd HH:mm:ss text sorts in chronological order.
  	  query.append(" order by notificado, ultimo_status desc");
  		SQLiteDatabase db = this.getReadableDatabase();		
  		Cursor cursor = db.rawQuery(query.toString(), args);
  		
  		while (cursor.moveToNext()){ 			
  			Encomendas postagem = new Encomendas();
  			postagem.setId(cursor.getLong(0));
  			postagem.setItemcode(cursor.getString(1));
  			postagem.setApelido(cursor.getString(2));
  			postagem.setCep_destino(cursor.getString(3));
  			postagem.setPrazo(cursor.getString(4));
  			postagem.setUltimo_status(cursor.getString(5));
  			postagem.setSituacao(cursor.getString(6));
  			postagem.setNotificado(cursor.getString(7));
  			
  			
  			ltp.add(postagem);                                                                                                                                                                                                                                                                                                                                                           
  		}
  		
  		cursor.close();
  		db.close();	
  		
  		
  		return ltp;
  	}
  	
  	
  	/**
  	 * Returns item codes, each followed by '#', e.g. two matches give "code1#code2#", and an empty
  	 * string when nothing matches. "T" in any case returns all rows, "P" also takes rows whose
  	 * situacao is null, and any other value must equal situacao exactly.
  	 */
  	public String getSituacaoEncomendas( String tipoSituacao ){
  		
  		StringBuilder ltp = new StringBuilder();
  		
  		StringBuilder query = new StringBuilder();
  		String select = "SELECT  * FROM " + TABELA + " WHERE situacao = ?";
  		String[] args = new String[] {tipoSituacao};
  		
  		if( tipoSituacao.equalsIgnoreCase("T") ) {
  			select = "SELECT  * FROM " + TABELA;
  			args = null;
  		}
  		
  		if( tipoSituacao.equalsIgnoreCase("P") )
  			select = "SELECT  * FROM " + TABELA + " WHERE situacao = ? OR situacao is null";
  		
  		
  		query.append( select );
  	  	query.append(" order by notificado, ultimo_status desc");
  	  	
  		SQLiteDatabase db = this.getReadableDatabase();		
  		Cursor cursor = db.rawQuery(query.toString(), args);
  		
  		while (cursor.moveToNext()){ 			
  			ltp.append( cursor.getString(1) );
  			ltp.append( "#" );                                                                                                                                                                                                                                                                                                                                                       
  		}
  		
  		cursor.close();
  		db.close();
  		
  		return ltp.toString();
  	}
  	
  	
  	
public String getRastreioNotificados(){
	StringBuilder ltp = new StringBuilder();
	
	// Same '#'-joined format as getSituacaoEncomendas, limited to rows whose notificado is 'S'; it
	// is not ordered.
	String select = "SELECT  * FROM " + TABELA + " WHERE notificado = 'S'";
	
	SQLiteDatabase db = this.getReadableDatabase();		
	Cursor cursor = db.rawQuery(select, null);
	
	while (cursor.moveToNext()){ 			
		ltp.append( cursor.getString(1) );
		ltp.append( "#" );                                                                                                                                                                                                                                                                                                                                                       
	}
	  	
	cursor.close();
	db.close();
	
	return ltp.toString();
}
  	
  	/**
  	 * Because itemcode is UNIQUE the loop fills the object at most once. When no row matches, the
  	 * fields stay at their defaults and data/hora show the current time.
  	 */
  	public Encomendas buscaEncomenda(String encomendaPesquisar){
  		SimpleDateFormat fmtDataInsert = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    SimpleDateFormat fmtData = new SimpleDateFormat("dd/MM/yyyy");
	    SimpleDateFormat fmtHora = new SimpleDateFormat("HH:mm");
	    Date statusTime = new Date();
  		Encomendas postagem = new Encomendas();
  		
  	    String countQuery = "SELECT  * FROM " + TABELA + " WHERE itemcode = ?";
  	  
  		SQLiteDatabase db = this.getReadableDatabase();		
  		Cursor cursor = db.rawQuery(countQuery, new String[] {String.valueOf(encomendaPesquisar)});
  		
  		while (cursor.moveToNext()){ 			
  			postagem.setId( cursor.getLong(0) );
  			postagem.setItemcode(cursor.getString(1));
  			postagem.setApelido(cursor.getString(2));
  			postagem.setCep_destino(cursor.getString(3));
  			postagem.setPrazo(cursor.getString(4));
  			postagem.setUltimo_status(cursor.getString(5));
  			postagem.setSituacao(cursor.getString(6));
  			postagem.setNotificado(cursor.getString(7));
  		}
  		
  		
  		cursor.close();
  		db.close();	
  		
  		
  		
  		try{
			   // If ultimo_status is null or not in yyyy-MM-dd HH:mm:ss form, the exception is
			   // only logged and statusTime keeps the current time.
			   statusTime = fmtDataInsert.parse(postagem.getUltimo_status());
		   }catch (Exception e){
			   Log.i("data", "A data veio formato errado");
		   }
  		
  		// Splits the stored timestamp into a dd/MM/yyyy date and an HH:mm time for display.
  		postagem.setData( fmtData.format(statusTime) );
  		postagem.setHora( fmtHora.format(statusTime) );
  	    
  		return postagem;
  	}
  	
  	
  	/**
  	 * Always writes the fixed id that buscaCliente and atualizaCliente look for. With no
  	 * constraint on CLIENTE, a second call adds another row with the same id instead of replacing
  	 * the first.
  	 */
  	public void insereCliente(Cliente cliente){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		
		cv.put("id", "9999999999" ); 
		cv.put("nome", cliente.getNome() );
		cv.put("cpf", cliente.getCpf() );
		cv.put("cep", cliente.getCep() );
		cv.put("email", cliente.getEmail() );
		cv.put("endereco", cliente.getEndereco() );
		cv.put("complemento", cliente.getComplemento() );
		cv.put("bairro", cliente.getBairro() );
		cv.put("cidade", cliente.getCidade() );
		cv.put("uf", cliente.getUf() );
		
		db.insert("CLIENTE", null, cv);
		db.close();
  	}
  	
  	
  	/**
  	 * Returns null when no client has been stored. If several rows share the id, the last one read
  	 * wins.
  	 */
  	public Cliente buscaCliente(){
  		Cliente cliente = null;
  		
  	    String countQuery = "SELECT  * FROM CLIENTE WHERE id = '9999999999'";
  	  
  		SQLiteDatabase db = this.getReadableDatabase();		
  		Cursor cursor = db.rawQuery(countQuery, null);
  		
  		while (cursor.moveToNext()){ 			
  			cliente = new Cliente();
  			cliente.setId( cursor.getString(0) );
  			cliente.setNome( cursor.getString(1) );
  			cliente.setCpf( cursor.getString(2) );
  			cliente.setCep( cursor.getString(3) );
  			cliente.setEmail( cursor.getString(4) );
  			cliente.setEndereco( cursor.getString(5) );
  			cliente.setComplemento( cursor.getString(6) );
  			cliente.setBairro(cursor.getString(7));
  			cliente.setCidade( cursor.getString(8) );
  			cliente.setUf( cursor.getString(9) );
  		}
  		
  		cursor.close();
  		db.close();
  		   
  		return cliente;
  	}
  	
  	
  	public void atualizaCliente(Cliente cliente){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		
		
		
		cv.put("nome", cliente.getNome() );
		cv.put("cpf", cliente.getCpf() );
		cv.put("cep", cliente.getCep() );
		cv.put("email", cliente.getEmail() );
		cv.put("endereco", cliente.getEndereco() );
		cv.put("complemento", cliente.getComplemento() );
		cv.put("bairro", cliente.getBairro() );
		cv.put("cidade", cliente.getCidade() );
		cv.put("uf", cliente.getUf() );

		// Changes every row with the fixed id, and does nothing if insereCliente never ran.
		db.update("CLIENTE", cv,"id = '9999999999'", null);

		db.close();
  	}
	
  	/**
  	 * Stores one text blob under a fixed item code that pegaTodos reads back. The earlier row is
  	 * deleted first so the insert normally succeeds, and if the insert still throws, the catch
  	 * overwrites the text with an UPDATE.
  	 */
  	public void insereTodos(String resposta){
		resposta.replace("'", " ");
  		SQLiteDatabase db = this.getWritableDatabase();
		String s1 = "INSERT INTO EVENT_TODOS(EVT_ITEMCODE,EVT_HISTORICO) VALUES('TT999999999TT','"+resposta+"');";
  		String sql = "DELETE FROM EVENT_TODOS WHERE EVT_ITEMCODE = 'TT999999999TT'";
  		db.execSQL(sql);
		sql = "INSERT INTO EVENT_TODOS(EVT_ITEMCODE,EVT_HISTORICO) VALUES(?,?);";
		Object[]insertArgs = new Object[] {"TT999999999TT",resposta};
		try {
			db.execSQL(sql,insertArgs);
		} catch(Exception e){
			 s1 = "UPDATE EVENT_TODOS SET EVT_HISTORICO = '"+resposta+"'  WHERE EVT_ITEMCODE = 'TT999999999TT'";
			sql = "UPDATE EVENT_TODOS SET EVT_HISTORICO = ? WHERE EVT_ITEMCODE = ?";
			db.execSQL(sql,new Object[] {resposta,"TT999999999TT"});
		}finally{
		db.close();
		}
	}
  	
	/**
	 * Updates only an existing EVENT_TODOS row for the code, so it changes nothing unless
	 * insereUltimo has stored that code first. Apostrophes become spaces before binding, and
	 * errors are only logged while the handle is still closed in finally.
	 */
	public void atualizaCEP(String resultadoCEP, String encomenda){

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			String sql = "UPDATE EVENT_TODOS SET EVT_CEP_HISTORICO = ?  WHERE EVT_ITEMCODE = ?";
			db.execSQL(sql, new Object[] {resultadoCEP.replace("'", " "), encomenda});
		}catch (Exception e){
			Log.i("Deu zica","cep");
		}finally{
			db.close();
		}
	}

  	/**
  	 * Returns null when insereTodos has never stored anything.
  	 */
  	public String pegaTodos(){
  		String  resposta = null;
  		String  countQuery = "SELECT EVT_HISTORICO FROM EVENT_TODOS WHERE EVT_ITEMCODE = 'TT999999999TT'";
  		SQLiteDatabase db = this.getReadableDatabase();
  		Cursor cursor = db.rawQuery(countQuery, null);
  		  		
  		while (cursor.moveToNext()){ 			
  			resposta = cursor.getString(0);			
  		}
  		  		
  		cursor.close();
  		db.close();
  		
  		return resposta;
  	}
  	/**
  	 * Replaces the cached text for one item code by deleting its row and inserting it again. The
  	 * delete also drops any EVT_CEP_HISTORICO written by atualizaCEP, so the CEP text has to be
  	 * stored again after each call. The insert binds the text unchanged, while the UPDATE fallback
  	 * replaces apostrophes with spaces.
  	 */
  	public void insereUltimo(String encomenda, String resposta){
		SQLiteDatabase db = this.getWritableDatabase();
		String s = "INSERT INTO EVENT_TODOS(EVT_ITEMCODE,EVT_HISTORICO) VALUES('"+encomenda+"','"+resposta.replace("'", " ")+"');";
		String sql = "DELETE FROM EVENT_TODOS WHERE EVT_ITEMCODE = ?;";
		db.execSQL(sql, new Object[] {encomenda});
		sql = "INSERT INTO EVENT_TODOS(EVT_ITEMCODE,EVT_HISTORICO) VALUES(?,?);";
		Object[]insertArgs = new Object[] {encomenda,resposta};
		try {
			db.execSQL(sql,insertArgs);
		} catch(Exception e){
			 sql = "UPDATE EVENT_TODOS SET EVT_HISTORICO = ?  WHERE EVT_ITEMCODE = ?";
			db.execSQL(sql, new Object[] {resposta.replace("'", " "), encomenda});
		}finally{
		db.close();
		}
	}
  	/**
  	 * pegaCEP selects the CEP column instead of the history text. The result is null when the code
  	 * has no row or the chosen column is empty.
  	 */
  	public String pegaUltimo(String encomenda, boolean pegaCEP){

  		String  resposta = null;
  		String  countQuery = "SELECT EVT_HISTORICO FROM EVENT_TODOS WHERE EVT_ITEMCODE = ?";
		if(pegaCEP)
			countQuery = "SELECT EVT_CEP_HISTORICO FROM EVENT_TODOS WHERE EVT_ITEMCODE = ?";
  		SQLiteDatabase db = this.getReadableDatabase();		
  		Cursor cursor = db.rawQuery(countQuery, new String[] {String.valueOf(encomenda)});
  		while (cursor.moveToNext()){
  			resposta = cursor.getString(0);
  		}
  		  		
  		cursor.close();
  		db.close();
  		
  		return resposta;
  	}
  	
	/**
	 * The incoming ultimo_status is expected as a 14-digit ddMMyyyyHHmmss string and is rewritten
	 * as yyyy-MM-dd HH:mm:ss so it sorts and compares as text. If parsing fails, the current time
	 * is stored instead.
	 */
	public void insere(Encomendas postagem){
	    SimpleDateFormat fmtData = new SimpleDateFormat("ddMMyyyyHHmmss");
	    SimpleDateFormat fmtDataInsert = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date statusTime = new Date();
	    
	    String ultimoStatus = fmtDataInsert.format(statusTime);
	    
	    try{
	    	statusTime = fmtData.parse(postagem.getUltimo_status());
	    	ultimoStatus = fmtDataInsert.format(statusTime);
	    }catch (Exception e){
	    	Log.e("Erro", "A data veio formato errado");
	    }
	    
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		
		cv.put("id", postagem.getId() );
		cv.put("itemcode", postagem.getItemcode() );
		cv.put("apelido", postagem.getApelido() );
		cv.put("cep_destino", postagem.getCep_destino() );
		cv.put("prazo", postagem.getPrazo() );
		cv.put("ultimo_status", ultimoStatus );
		
		// New items always start as pending ('P') and not notified ('N').
		cv.put("situacao", "P" );
		cv.put("notificado", "N" );
		 
		// SQLiteDatabase.insert reports a constraint failure by returning -1 instead of throwing,
		// so inserting an existing itemcode leaves the stored row unchanged.
		db.insert(TABELA, null, cv);

		db.close();
	}
	/**
	 * Writes ultimo_status exactly as given, without the reformatting insere does. The value must
	 * already be in yyyy-MM-dd HH:mm:ss form for the list ordering and StatusCheck to compare
	 * correctly. A missing item code updates nothing.
	 */
	public void atualiza(Encomendas postagem){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		
		cv.put("apelido", postagem.getApelido() );
		cv.put("ultimo_status", postagem.getUltimo_status() );
		cv.put("situacao", postagem.getSituacao() );
		cv.put("notificado", postagem.getNotificado() );
		 
		db.update(TABELA, cv, "itemcode = ?", new String[] {String.valueOf(postagem.getItemcode())});

		db.close();
	}
	/**
	 * Changes only situacao, leaving the date, alias and notification flag as they are.
	 */
	public void arquiva(Encomendas postagem){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		
		cv.put("situacao", postagem.getSituacao() );
		 
		db.update(TABELA, cv, "itemcode = ?", new String[] {String.valueOf(postagem.getItemcode())});

		db.close();
	}
	
	/**
	 * The item code is trimmed so surrounding whitespace does not prevent a match.
	 */
	public void Updatenotifica(String rastreio,String notifica){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		
		cv.put("notificado", notifica );
		 
		db.update(TABELA, cv, "itemcode = ?", new String[] {rastreio.trim()});

		db.close();
	}
	
	/**
	 * Deletes the cached EVENT_TODOS row along with the parcel so no orphaned history stays behind
	 * for that code.
	 */
	public void deleta(Encomendas postagem){
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.delete(TABELA, "itemcode = ? ", new String[] {String.valueOf(postagem.getItemcode())});
		db.delete("EVENT_TODOS", "EVT_ITEMCODE = ? ", new String[] {String.valueOf(postagem.getItemcode())});
		
		db.close();
	}
	
	/**
	 * True only when the item exists and its stored ultimo_status sorts before dataEvento. This is
	 * a text comparison, so dataEvento must use the same yyyy-MM-dd HH:mm:ss form for the result
	 * to be chronological. An unknown code gives false.
	 */
	public boolean StatusCheck(String encomenda, String dataEvento){
	    String countQuery = "SELECT  * FROM " + TABELA + " WHERE itemcode = ? and ultimo_status < ?";
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.rawQuery(countQuery, new String[] {String.valueOf(encomenda), String.valueOf(dataEvento)});
	    int cnt = cursor.getCount();
	    cursor.close();
	    db.close();
	    return cnt!=0;
	}
  	
}
