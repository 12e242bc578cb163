package C5

class o_2
