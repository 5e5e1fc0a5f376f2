grammar SearchQuery;

query : expr EOF ;

expr
    : NOT expr # not
    | expr op=AND expr # binary
    | expr op=OR expr # binary
    | '(' expr ')' # group
    | WORD OP value=(WORD | STRING) # comparison
    ;

AND : [aA][nN][dD] ;
OR : [oO][rR] ;
NOT : [nN][oO][tT] ;
OP : '=' | '!=' | '>' | '<' | '>=' | '<=' ;
STRING : '"' ('\\' . | ~["\\])* '"' ;
WORD : ~[ \t\r\n()"=!<>]+ ;
WS : [ \t\r\n]+ -> skip ;
STRAY : . ;
